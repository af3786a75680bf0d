package com.talmelix.cityid;

public final class RetryLimiter {
  
  public RetryLimiter(String shortcode, String accountToken) {
    this.accountKey = shortcode;
    this.accountToken = accountToken;
    this.attempts = 0;
  }
  
  public final String getAccountKey () {
    return this.accountKey;
  }

  public final void setAccountToken (String t) {
    this.accountToken = t;
  }
  
  public final String getAccountToken () {
    return this.accountToken;
  }
  
  public final void reset() {
      this.attempts = 0;
  }
  
  public final boolean allowAttempt() {
    this.attempts++;
    return this.attempts < 3;
  }
  
  private String accountKey;
  private String accountToken;
  private int attempts;
}
