/*
 * Callbacks a presenter calls around loading the notification repository; because it extends
 * ContextView, the same screen also gives the presenter its context.
 */
package com.ralvotro.picsdreamsdk.view;

import com.ralvotro.picsdreamsdk.event.ErrorEvent;
import com.ralvotro.picsdreamsdk.model.response.NotificationRepository;

/**
 * A screen that loads the repository: showLoading, then onDataLoaded or onLoadError, then
 * hideLoading.
 */
public interface LoadingView extends ContextView {
    void showLoading();

    void onDataLoaded(NotificationRepository notificationRepository);

    void onLoadError(ErrorEvent e);

    void hideLoading();
}
