package com.zenbedex.gustavoreceptai.youtube;

/**
 * Static Class containing the API Developer Key for Google access
 *
 */
public class DeveloperKey {

    /**
     * API key used to initialize the YouTube player.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

}
