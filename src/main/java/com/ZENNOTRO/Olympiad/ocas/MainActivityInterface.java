/*
 * Declares a single back-press callback contract for activities.
 */
package com.ZENNOTRO.Olympiad.ocas;

public interface MainActivityInterface {
    void onBackPress();

}
