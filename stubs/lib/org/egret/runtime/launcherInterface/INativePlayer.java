// Stand-in for the Egret engine's INativePlayer: holds the interface of a native function the game
// calls by name.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
