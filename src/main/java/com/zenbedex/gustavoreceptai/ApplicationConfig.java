/*
 * Holds one shared integer constant, DB_VERSION, set to 121.
 */
package com.zenbedex.gustavoreceptai;

public interface ApplicationConfig {
    int DB_VERSION = 121;
}
