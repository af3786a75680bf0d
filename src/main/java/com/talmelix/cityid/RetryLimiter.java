/*
 * Carries a redirect URL and a gateway server, with an attempt counter that allows two attempts
 * per reset.
 */
package com.talmelix.cityid;

public final class RetryLimiter {
  
  public RetryLimiter(String redirectUrl, String gatewayServer) {
    this.redirectUrl = redirectUrl;
    this.gatewayServer = gatewayServer;
    this.attempts = 0;
  }
  
  public final String getRedirectUrl () {
    return this.redirectUrl;
  }

  public final void setGatewayServer (String gatewayServer) {
    this.gatewayServer = gatewayServer;
  }
  
  public final String getGatewayServer () {
    return this.gatewayServer;
  }
  
  public final void reset() {
      this.attempts = 0;
  }
  
  /**
   * Counts before comparing: the first call gives 1 and true, the second 2 and true, the third 3
   * and false. Only reset reopens the limiter.
   */
  public final boolean allowAttempt() {
    this.attempts++;
    return this.attempts < 3;
  }
  
  private String redirectUrl;
  private String gatewayServer;
  private int attempts;
}
