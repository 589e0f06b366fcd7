package com.dradavel.rush.Social;

/**
 * Placeholder constants for the social sign-in integrations; each value must be replaced before
 * the related login can work.
 */
public class Keys {
	
	/**
     * Facebook Application ID
     */
    public static final String FACEBOOK_APPLICATION_ID = "YOUR_FACEBOOK_APPLICATION_ID";
    
    /**
     * Facebook Application Secret Key
     */
    public static final String FACEBOOK_APPLICATION_SECRET = "YOUR_FACEBOOK_APPLICATION_SECRET";
    
    /**
     * Facebook API Key
     */
    public static final String FACEBOOK_API_KEY = "YOUR_FACEBOOK_API_KEY";
	
	 /**
     * Twitter consumer key and secret
     * */
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

}
