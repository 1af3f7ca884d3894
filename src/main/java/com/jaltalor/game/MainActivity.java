/*
 * An AActivity that can also pass a message to the game object through App.
 */
package com.jaltalor.game;

import com.StringDecoder;

public class MainActivity extends AActivity {

    public void sendMsg(String message) {
        App.sendToGame(StringDecoder.decode(new byte[]{}, ""), message);
    }
}
