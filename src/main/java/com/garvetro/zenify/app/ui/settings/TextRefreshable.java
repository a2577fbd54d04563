/*
 * Declares one method through which a component re-binds its displayed texts.
 */
package com.garvetro.zenify.app.ui.settings;

public interface TextRefreshable {

    public void refreshTexts();
}
