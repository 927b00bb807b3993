/*
 * Declares the view side of an ad screen. It covers page loading, progress and close-button
 * control, orientation, lifecycle and dialogs, and is bound to a presenter type that in turn names
 * its view.
 */
package app.ads;

import android.content.DialogInterface;

public interface AdView<T extends AdPresenter> {

    void loadUrl(String url);

    String getWebsiteUrl();

    void close();

    void showProgress();

    void hideProgress();

    void hideCloseButton();

    void showCloseButton();

    void setCloseDelay(long timeInMillis);

    void setOrientation(int orientation);

    void setPresenter(T presenter);

    void resume();

    void stop();

    void showDialog(String title, String message, String positive, String negative,
                    DialogInterface.OnClickListener clickListener);

    void showAlert(String message, com.vungle.warren.utility.a_2.f_2 alertSetting);

    boolean isActive();
}
