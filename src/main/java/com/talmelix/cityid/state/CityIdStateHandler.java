package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;

/**
 * Base for one state of the handset state machine. Subclasses must handle inputs. The entry, exit
 * and common-handler hooks default to doing nothing, returning 0 and claiming no input.
 */
public abstract class CityIdStateHandler implements CityIdDefines
{
	//
	// Abstract interface methods
	//
	
	/**
	 * Perform state actions in response to the input
	 * 
	 * @param cstate: handset state object which may be modified by state actions
	 * @param input: input taken by state actions
	 * @param response: response object which may be modified
	 * 
	 * @return status code
	 */
	public abstract int processInput (CityIdHandsetState cstate,
									  CityIdInput input,
									  CityIdResponse response);
	
	//
	// Subclass methods optionally overridden
	//
	
	/**
	 * Perform state entry actions
	 * 
	 * @param cstate: handset state object which may be modified by state actions
	 * 
	 * @return 0 on success, non-zero on failure
	 */
	int doEntryActions (CityIdHandsetState cstate)
	{
		return 0;
	}
	
	/**
	 * Perform state exit actions
	 * 
	 * @param cstate: handset state object which may be modified by state actions
	 * 
	 * @return 0 on success, non-zero on failure
	 */
	int doExitActions (CityIdHandsetState cstate)
	{
		return 0;
	}
	
	/**
	 * Determine whether this input is handled by a common state handler
	 * 
	 * @param inputID: input ID to test
	 * 
	 * @return true if this input is handled by a common state handler, false
	 * 		otherwise
	 */
	boolean hasCommonHandler (int inputID)
	{
		// By default no input is marked as commonly handled.
		return false;
	}
}
