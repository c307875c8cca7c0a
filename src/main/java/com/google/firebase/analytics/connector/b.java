package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;
import com.google.firebase.a_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements a {
  private static volatile a b_3;
  final Map<String, Object> a;
  private final AppMeasurement c;

  private b(AppMeasurement appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.c = appMeasurement;
    this.a = new ConcurrentHashMap();
  }

  public static a a(FirebaseApp firebaseApp, Context context, d subscriber) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());
    if (b_3 == null) {
      synchronized (b.class) {
        if (b_3 == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.d()) {
            // follow later changes of the data collection setting
            subscriber.a(a_2.class, Runnable::run, event -> {
              boolean enabled = ((a_2) event.getPayload()).a;
              synchronized (b.class) {
                ((b) b_3).c.a(enabled);
              }
            });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }
          b_3 = new b(av.a(context, l.a(bundle)).i());
        }
      }
    }
    return b_3;
  }

  @Override
  public void a(String origin, String name, Bundle bundle) {
    if (bundle == null) {
      bundle = new Bundle();
    }
    if (com.google.firebase.analytics.connector.internal.b.a(origin)) {
      if (com.google.firebase.analytics.connector.internal.b.a(name, bundle)) {
        if (com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
          this.c.logEventInternal(origin, name, bundle);
        }
      }
    }
  }

  @Override
  public void a(String origin, String name, Object value) {
    if (com.google.firebase.analytics.connector.internal.b.a(origin)) {
      if (com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
        this.c.a(origin, name, value);
      }
    }
  }
}
