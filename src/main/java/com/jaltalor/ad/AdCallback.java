/*
 * Events an ad passes back to its caller: load, error, show, close and click.
 */
package com.jaltalor.ad;

public interface AdCallback {
    void onLoaded();

    void onError(int errorCode, String error);

    void onShow();

    void onClose();

    void onClick();
}
