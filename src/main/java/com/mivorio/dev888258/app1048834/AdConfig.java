/*
 * Names where an ad slot sits; the content area is the only placement defined.
 */
package com.mivorio.dev888258.app1048834;

public final class AdConfig {
    public enum Placement { CONTENT }
}
