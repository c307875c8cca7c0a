/*
 * Keeps one AnalyticsConnector per process, built lazily around an AppMeasurement. Events and user
 * properties are forwarded to it only after checks on their origin, name and contents pass. For
 * the default app, creation subscribes to DataCollectionDefaultChange events so that later changes
 * switch measurement on or off. It also puts the current data collection default into the Bundle
 * that is passed on when the AppMeasurement is obtained.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;
import com.google.firebase.DataCollectionDefaultChange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
  /**
   * Volatile, so the unlocked first check sees either null or a fully built connector.
   */
  private static volatile AnalyticsConnector instance;
  final Map<String, Object> a;
  private final AppMeasurement appMeasurement;

  private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.a = new ConcurrentHashMap();
  }

  public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, d subscriber) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        // Rechecked under the class lock, so two threads that both saw null create only one
        // connector.
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.isDefaultApp()) {
            // follow later changes of the data collection setting
            subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
              boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
              synchronized (AnalyticsConnectorImpl.class) {
                ((AnalyticsConnectorImpl) instance).appMeasurement.setMeasurementEnabled(enabled);
              }
            });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }
          instance = new AnalyticsConnectorImpl(av.a(context, l.a(bundle)).i());
        }
      }
    }
    return instance;
  }

  @Override
  public void logEvent(String origin, String name, Bundle bundle) {
    if (bundle == null) {
      bundle = new Bundle();
    }
    // The three checks nest, so an event is dropped silently as soon as one returns false, and the
    // later checks are not called.
    if (com.google.firebase.analytics.connector.internal.b.a(origin)) {
      if (com.google.firebase.analytics.connector.internal.b.a(name, bundle)) {
        if (com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
          this.appMeasurement.logEventInternal(origin, name, bundle);
        }
      }
    }
  }

  @Override
  public void setUserProperty(String origin, String name, Object value) {
    if (com.google.firebase.analytics.connector.internal.b.a(origin)) {
      if (com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
        this.appMeasurement.setUserPropertyInternal(origin, name, value);
      }
    }
  }
}
