package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;

/**
 * Base for per-state handlers. onEnter and onLeave return 0 and isWaiting returns false unless
 * overridden. handleEvent fills r and may change state through hs.setState, and every handler
 * shown returns 0.
 */
public abstract class StateHandler {

  // -----------------------------------------------------------
  /**
   * @param hs current state of handset
   * @return result code, 0 by default
   */
  // -----------------------------------------------------------
  
  int onEnter(HandsetState hs) {
    return 0;
  }

  // -----------------------------------------------------------
  /**
   * Handle an event
   * @param hs current state of handset
   * @param request event & other info
   * @param r From event handling, return results to caller, like which activity to launch.
   * @return result code
   */
  // -----------------------------------------------------------
  
  public abstract int handleEvent(HandsetState hs, RequestInfo request, CityIdResponse r);

  // -----------------------------------------------------------
  /**
   * Tells whether the given event is in this handler's list.
   * @param eventId event number
   * @return true if listed, false by default
   */
  // -----------------------------------------------------------
  
  boolean isWaiting(int eventId) {
    return false;
  }

  // -----------------------------------------------------------
  /**
   * @param hs current state of handset
   * @return result code, 0 by default
   */
  // -----------------------------------------------------------
  
  int onLeave(HandsetState hs) {
    return 0;
  }

}
