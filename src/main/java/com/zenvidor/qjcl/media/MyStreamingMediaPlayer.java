/*
 * An empty class with no fields or methods.
 */
package com.zenvidor.qjcl.media;

public class MyStreamingMediaPlayer {
}
