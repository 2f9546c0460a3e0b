/*
 * Holds shared string constants, and the private constructor keeps the class from being
 * instantiated.
 */
package com.daltedex.webview;

public final class WebViewConstants {
  private WebViewConstants(){
    
  }
  
  public static final String EMPTY_STR = "";

  public static final String TYPE_WEB_USAGE = "phone_service_usage";
  
  /**
   * Path for web search tracing.
   */
  public static final String PATH_WEBSEARCH_SCENARIO = "phone_service_usage_tracking";

  
}
