package com.zalvovik.hiperwebroutes.utils;

/**
 * Callback that hands one text value to whoever implements it.
 */
public interface TextCallBackListener {
    void updateText(String text);
}
