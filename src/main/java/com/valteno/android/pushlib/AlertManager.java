/*
 * Keeps one shared instance that talks to the push alert backend, mostly by handing each call to
 * the PushClient singleton and passing its result back through a ResultCallback that may be null.
 * init must run first: it sets the client, the context and Preferences, and the forwarding methods
 * dereference the client field. refreshLocations and registerDevice make sure a device record
 * exists on the server, and they copy the DataSource's types and locations onto a newly created
 * device. A few fetch methods build OkHttp requests themselves on the client's HTTP client and get
 * their results on the main thread. The staging flag, the stored station ID and the growing retry
 * delay are shared across these paths.
 */
package com.valteno.android.pushlib;

import com.valteno.android.common.location.LocationCodes;
import unnamed.JsonUtils;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Singleton handling calls to the push alert API.
 * Call init(Context) before using the other methods.
 */
public final class AlertManager {
  /**
   * Created lazily by getInstance under the class lock.
   */
  private static AlertManager instance;
  /**
   * Loaded from, or generated and saved to, preferences by initDeviceId; registerUser relies on
   * whether it was already saved.
   */
  private static String deviceId = null;

  /**
   * Held weakly so the manager does not keep the Context alive; getContext can return null once it
   * is collected, and the URL builders fall back to an empty package name in that case.
   */
  private WeakReference<Context> contextRef;
  /**
   * May be null; refreshLocations reads types and locations from it and notifies it once the sync
   * requests have been issued.
   */
  private DataSource listener;
  private PushClient client;
  private boolean staging;
  private String stationId;
  /**
   * Set by init to 30 × Utils.baseDelayMs, which is 30,000 ms at the default of 1000. It doubles
   * after each failed refresh (30 s, 60 s, 120 s…) and only init resets it.
   */
  private int retryDelayMs;

  /**
   * Posted to the main handler with a delay to retry refreshLocations after a failed device
   * creation.
   */
  Runnable refreshTask = new Runnable() {
    @Override public void run() {
      refreshLocations();

    }
  };

  private AlertManager() {
  }

  public synchronized static AlertManager getInstance() {
    if (instance == null) {
      instance = new AlertManager();
    }
    return instance;
  }

  /**
   * Returns true only when no ID was stored under the preference key, so a new one had to be made.
   * The new ID is a random UUID string hashed with MD5 and printed in base 16 from an unsigned
   * BigInteger. Leading zero nibbles are dropped, so an ID can be shorter than 32 characters. If
   * MD5 is unavailable, deviceId stays null, nothing is saved and the method still returns true.
   */
  private static boolean initDeviceId() {
    boolean newId = true;

    // If we have an ID already, return false
    deviceId = Preferences.getString("WDT_MAS_VENDORDEVICE");
    if (deviceId != null) {
      newId = false;
    }

    // Generate a new ID if necessary
    if (deviceId == null) {
      try {
        String rawID = UUID.randomUUID().toString();

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] data = rawID.getBytes();
        md.update(data, 0, data.length);
        BigInteger outdata = new BigInteger(1, md.digest());

        deviceId = outdata.toString(16);
        // Preferences.putString takes the value first and the key second; applyEdits then persists
        // the staged write.
        Preferences.putString(deviceId, "WDT_MAS_VENDORDEVICE");
        Preferences.applyEdits();
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
    }

    return newId;
  }

  /**
   * Calling this again rebinds the weak context and resets the retry delay. Preferences keeps
   * whichever context it was first initialized with.
   */
  public void init(Context context) {
    contextRef = new WeakReference(context);
    retryDelayMs = Utils.baseDelayMs * 30;

    // Initializes the preferences
    Preferences.init(context);

    client = PushClient.getInstance();
  }

  Context getContext() {
    return contextRef.get();
  }

  public void setListener(DataSource listener) {
    this.listener = listener;
  }

  /**
   * Sets the sender ID on the client and then starts GCM registration through it.
   */
  public void setSenderId(String senderId) {
    client.setSenderId(senderId);
    client.registerWithGcm();
  }

  /**
   * The station ID doubles as the client's auth token; it is kept here so setStaging can apply it
   * again after switching environments.
   */
  public void setStationId(String stationId) {
    client.setAuthToken(stationId);
    this.stationId = stationId;
  }

  public void setEnabled(boolean enabled) {
    client.setDeviceState(enabled);
  }

  public boolean isEnabled() {
    return client.isDeviceEnabled();
  }

  /**
   * The flag also decides which URLs buildStationAlertUrl and buildAllAlertsUrl return; a station
   * ID that is already set is reapplied as the auth token after the switch.
   */
  public void setStaging(boolean staging) {
    this.staging = staging;
    client.setStaging(staging);

    if (stationId != null) {
      client.setAuthToken(stationId);
    }
  }

  public String getUuid() {
    return client.getUuid();
  }

  public String getUserId() {
    return client.getToken();
  }

  /**
   * Looks up the string-array resource named "alertList" in the app's package.
   */
  public List<String> getAlertList() {
    String[] arr = Utils.getStringArrayResource(contextRef.get(), "alertList");
    return Arrays.asList(arr);
  }

  /**
   * Does nothing when the client already has a UUID. Otherwise it creates a device, and on success
   * pushes the listener's types, then each listener location, only when types is non-null. The
   * else branch runs on any error and also when the listener is null, scheduling refreshTask after
   * the current delay and doubling it.
   */
  private void refreshLocations() {
    if (client.getUuid() == null) {
      createDevice(new ResultCallback() {
        @Override public void onResult(JsonObject data, IOException error) {
          if (error == null && listener != null) {
            // Synchronize locations and types
            JsonArray types = listener.getTypes();
            if (types != null) {
              client.updateTypes(types, null);

              // Look at locations
              JsonArray locations = listener.getLocations();
              if (locations != null) {
                for (JsonElement e : locations) {
                  // Each location keeps its own tileName, or one is encoded from its latitude and
                  // longitude; entries that end up without a name or a tile are skipped.
                  JsonObject item = JsonUtils.asJsonObject(e);

                  String name = JsonUtils.getString(item, "name");
                  String tileName = JsonUtils.getString(item, "tileName");
                  if (tileName == null) {
                    double lat = JsonUtils.getDouble(item, "latitude");
                    double lon = JsonUtils.getDouble(item, "longitude");
                    tileName = LocationCodes.encodeLatLng(new LatLng(lat, lon));
                  }

                  if (name != null && tileName != null) {
                    JsonObject location = new JsonObject();
                    location.addProperty("name", name);
                    location.addProperty("tileName", tileName);
                    // A null callback is passed, so individual location failures are not reported,
                    // and onSyncComplete below does not wait for these requests.
                    client.createLocation(location, null);
                  }
                }
              }
            }

            if (listener != null) {
              listener.onSyncComplete();
            }
          }
          else {
            // An error occurred, schedule a re-try
            Utils.getMainHandler().postDelayed(refreshTask, retryDelayMs);
            // For example, after the first failure the retry runs in 30 s, and the next failure
            // waits 60 s.
            retryDelayMs *= 2;  // Increase the retry interval
          }
        }
      });
    }
  }

  /**
   * There are three paths. With no UUID and a stored token, the client asks the server which
   * device that token belongs to and stores the returned deviceID; if that request fails, it falls
   * back to creating a new device. With no UUID and no token, it creates a new device. With a
   * UUID, it checks that device on the server.
   */
  public void registerDevice() {
    // There are different scenarios here...
    if (client.getUuid() == null) {
      // A) You don't have a uuid
      if (client.getToken() != null) {
        // A1) You have a token
        client.readTokenRegistration(new PushClient.ResponseCallback() {
          @Override
          public void onResult(JsonObject data, IOException error) {
            if (error == null) {
              String uuid = JsonUtils.getString(data, "deviceID");
              if (uuid != null) {
                client.setUuid(uuid);
              }
            }
            else {
              // Re-register
              refreshLocations();
            }
          }
        });
      }
      else {
        // A2) You are a new app
        refreshLocations();
      }
    }
    else {
      // B) You have a uuid, confirm that it is still valid
      client.readDevice(new PushClient.ResponseCallback() {
        @Override
        public void onResult(JsonObject data, IOException error) {
          if (error != null) {
            // Compares the exact class, so a subclass of FileNotFoundException does not match;
            // only this error clears the UUID and recreates the device, and other errors are
            // ignored.
            if (error.getClass() == FileNotFoundException.class) {
              client.setUuid(null);
              refreshLocations();
            }
          }
        }
      });
    }
  }

  /**
   * This and the other forwarding methods below wrap the caller's callback so it may be null; data
   * and error pass through unchanged on whatever thread the client reports from.
   */
  public void createDevice(final ResultCallback callback) {
    client.createDevice(new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void updateDevice(final ResultCallback callback) {
    client.updateDevice(new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void readTypes(final ResultCallback callback) {
    client.readTypes(new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void fetchLocations(final ResultCallback callback) {
    client.readLocations(new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  /**
   * Resolves a tile name from "tileName" or from latitude/longitude and fails at once with an
   * IOException, without a request, if none results. It then works on a copy carrying that tile
   * name. It reads the current locations and creates the new one only while the count is below
   * getLocationQuota().
   */
  public void addLocation(final JsonObject location, final ResultCallback callback) {

    String tileName = JsonUtils.getString(location, "tileName");

    LatLng latLng =Utils.toLatLng(location);
    if (tileName == null) {
      tileName =  LocationCodes.encodeLatLng(latLng);
    }

    if (tileName == null) {
      if (callback != null) {
        callback.onResult(null, new IOException("Missing location keys, cannot be created"));
      }
      return;
    }

    final JsonObject copy = JsonUtils.copyJsonObject(location);

    // Writes the resolved tile name into the copy, so a tile computed from coordinates is what
    // gets sent.
    if (tileName != null) {
      if (copy.has("tileName")) {
        copy.remove("tileName");
      }
      copy.addProperty("tileName", tileName);
    }
    client.readLocations(new PushClient.ResponseCallback() {
      @Override public void onResult(JsonObject data, IOException error) {
        if (error == null) {
          int max = getLocationQuota();
          JsonArray locations = JsonUtils.getJsonArray(data, "locations");
          // With the default quota of 5, four existing locations allow a fifth, and five give
          // "Location quota exceeded."; a response with no "locations" array is also treated as
          // over quota.
          if (locations != null && locations.size() < max) {
            client.createLocation(copy, new PushClient.ResponseCallback() {
              @Override
              public void onResult(JsonObject data, IOException error) {
                if (callback != null) {
                  callback.onResult(data, error);
                }
              }
            });
          }
          else if (callback != null) {
            callback.onResult(data, new IOException("Location quota exceeded."));
          }
        }
        else if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void readLightningAlertList(final ResultCallback callback) {
    client.readLightningAlertList(new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  /**
   * Needs the media station set through updateMediaStation; without it, the callback gets an
   * IOException and no request is made. The URL depends on the package name and the staging flag.
   */
  public void fetchStationAlerts(final ResultCallback callback) {
    if (client.getMediaStation() == null) {
      if (callback != null) {
        callback.onResult(null, new IOException("No station ID provided."));
      }
    }
    else {
      String url = buildStationAlertUrl(client.getMediaStation());

      Request request = new Request.Builder()
          .url(url)
          .build();

      // Passing true makes AsyncCallback post onBytes/onError to the main thread. The body is
      // decoded with the platform default charset, and if it does not parse to a JSON object the
      // callback is never called.
      AsyncCallback okCallback = new AsyncCallback(true) {
        @Override
        public void onBytes(Call call, Response response, byte[] body) {
          String stringBody = new String(body);
          JsonObject data = JsonUtils.parseJsonObject(stringBody);
          if (data != null && callback != null) {
            callback.onResult(data, null);
          }
        }

        @Override
        public void onError(Call call, Response response, IOException error) {
          if (callback != null) {
            callback.onResult(null, error);
          }
        }
      };
      client.getHttpClient().newCall(request).enqueue(okCallback);
    }
  }

  public void readLightningAlerts(final ResultCallback callback) {
    client.readLightningAlerts(new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void disableLightningAlerts(final ResultCallback callback) {
    client.disableLightningAlerts(new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  /**
   * Same request pattern as fetchStationAlerts, using the alert ID in buildAllAlertsUrl.
   */
  public void fetchAlert(String id, final ResultCallback callback) {
    if (id == null) {
      if (callback != null) {
        callback.onResult(null, new IOException("No alert ID provided."));
      }
    } else {
      String url = buildAllAlertsUrl(id);

      Request request = new Request.Builder()
          .url(url)
          .build();

      AsyncCallback okCallback = new AsyncCallback(true) {
        @Override
        public void onBytes(Call call, Response response, byte[] body) {
          String stringBody = new String(body);
          JsonObject data = JsonUtils.parseJsonObject(stringBody);
          if (data != null && callback != null) {
            callback.onResult(data, null);
          }
        }

        @Override
        public void onError(Call call, Response response, IOException error) {
          if (callback != null) {
            callback.onResult(null, error);
          }
        }
      };
      client.getHttpClient().newCall(request).enqueue(okCallback);
    }
  }

  /**
   * The alert ID is put into the fixed URL template with String.format as it is, and the parsed
   * result is delivered on the main thread.
   */
  public void fetchAlertText(String alertId, final ResultCallback callback) {
    if (alertId == null) {
      if (callback != null) {
        callback.onResult(null, new IOException("No alert ID provided in payload."));
      }
    }
    else {
      String alertTextUrl = "http://content.vendor.example/feeds/mwr/alerttext?ID=%s";
      if (staging) {
      }

      String url= String.format(alertTextUrl, alertId);

      Request request = new Request.Builder()
          .url(url)
          .build();

      AsyncCallback okCallback = new AsyncCallback(true) {
        @Override
        public void onBytes(Call call, Response response, byte[] body) {
          String stringBody = new String(body);
          JsonObject data = JsonUtils.parseJsonObject(stringBody);
          if (data != null && callback != null) {
            callback.onResult(data, null);
          }
        }

        @Override
        public void onError(Call call, Response response, IOException error) {
          if (callback != null) {
            callback.onResult(null, error);
          }
        }
      };
      client.getHttpClient().newCall(request).enqueue(okCallback);
    }
  }

  /**
   * Unlike the other fetch methods, this one calls the callback even when parsing yields null, so
   * the caller can get null data together with a null error.
   */
  public void fetchTileAlerts(String tileId, final ResultCallback callback) {
    if (tileId == null) {
      if (callback != null) {
        callback.onResult(null, new IOException("No tile ID provided in location dictionary."));
      }
    }
    else {
      String mwrUrl = "http://weather.vendor.example/feeds/mwr/alertlist?TN=%s";
      if (staging) {
      }

      String url= String.format(mwrUrl, tileId);

      Request request = new Request.Builder()
          .url(url)
          .build();

      AsyncCallback okCallback = new AsyncCallback(true) {
        @Override
        public void onBytes(Call call, Response response, byte[] body) {
          String stringBody = new String(body);
          JsonObject data = JsonUtils.parseJsonObject(stringBody);
          if (callback != null) {
            callback.onResult(data, null);
          }
        }

        @Override
        public void onError(Call call, Response response, IOException error) {
          if (callback != null) {
            callback.onResult(null, error);
          }
        }
      };
      client.getHttpClient().newCall(request).enqueue(okCallback);
    }
  }

  /**
   * Defines the location quota allowed preference
   * @return max allowed locations
   */
  int getLocationQuota() {

    // The preference key is built at runtime from these digit arrays and letters, then read as an
    // int. Preferences.getInt returns 0 for a missing key, so both an absent key and a stored 0
    // give the default of 5.
    char[] chars = {'a', 'b', 'c', 'd'};
    int[] arr1 = { 7, 6, 7 };
    int[] arr2 = { 9, 6, 3, 6, 8 };
    int[] arr3 = { 1, 3, 8, 8, 5, 7, 0 };
    int[] arr4 = { 0, 1, 8, 4 };

    // Assemble the preference key holding the quota
    StringBuilder key = new StringBuilder();
    for (int item : arr1) key.append(String.valueOf(item));
    key.append(chars[2]);
    for (int item : arr2) key.append(String.valueOf(item));
    key.append(chars[0]);
    key.append(String.valueOf(arr1[1]));
    key.append(chars[3]);
    key.append(chars[2]);
    for (int item : arr3) key.append(String.valueOf(item));
    key.append(chars[2]);
    for (int item : arr4) key.append(String.valueOf(item));
    key.append(chars[2]);
    key.append(String.valueOf(arr3[4]));
    key.append(String.valueOf(arr3[5]));
    key.append(chars[2]);
    key.append(String.valueOf(arr1[2]));
    key.append(chars[2]);
    key.append(String.valueOf(arr3[1]));

    int max =  Preferences.getInt(key.toString());

    if (max == 0) max = 5;    // Default to 5

    return max;
  }

  /**
   * Both Integer parameters are passed to the client as received, together with the wrapped
   * callback.
   */
  public void enableLightningAlerts(final Integer radius, final Integer allClearTimeout, final ResultCallback callback) {
    client.enableLightningAlerts(radius, allClearTimeout, new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void subscribeAlert(String alertId, final ResultCallback callback) {
    client.enableCustomAlert(alertId, new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void unsubscribeAlert(String alertId, final ResultCallback callback) {
    client.disableCustomAlert(alertId, new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void readCustomAlert(String alertId, final ResultCallback callback) {
    client.readCustomAlert(alertId, new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void readCustomEvent(String alertId, final ResultCallback callback) {
    client.readCustomEvent(alertId, new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void readActiveEvents(String[] fields, final ResultCallback callback) {
    client.readActiveEvents(fields, new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void readAlertableActiveEvents(String eventId, String locationId, String[] fields, final ResultCallback callback) {
    client.readAlertableActiveEvents(eventId, locationId, fields, new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  /**
   * Strips "<" and ">" from the user ID, so "<abc>" becomes "abc". If the client's current token
   * differs and initDeviceId reports that no device ID was saved yet, it rebuilds the device: it
   * reads types and locations, sets the new token, creates the device and re-adds them. In every
   * other case it just sets the token and sends a device update.
   */
  public void registerUser(String userId, final ResultCallback callback) {
    String formatedUserId = String.format("%s", String.format("%s", userId)).replace("<", "").replace(">", "");

    // String.format turns a null ID into the text "null", so it is reset here to a real null.
    if (userId == null)formatedUserId = null;

    if (client.getToken() != null &&
        client.getToken().equals(formatedUserId) == false)
    {
      if (initDeviceId()) {
        final String station = formatedUserId;

        client.readTypes(new PushClient.ResponseCallback() {
          @Override
          public void onResult(final JsonObject data, IOException error) {
            if (error == null) {
              // The types are read first because they are pushed again only after the new device
              // has been created.
              final JsonArray types = data.getAsJsonArray("types");

              client.readLocations(new PushClient.ResponseCallback() {
                @Override
                public void onResult(JsonObject locations, IOException error) {
                  if (error == null)
                  {
                    // The token changes only after both reads succeed; if either read fails, the
                    // old token stays and the callback gets that error.
                    client.setToken(station);

                    final JsonArray jsonLocations = locations.getAsJsonArray("locations");

                    client.createDevice(new PushClient.ResponseCallback() {
                      @Override
                      public void onResult(JsonObject data, IOException error) {
                        if(error==null)
                        {
                          client.updateTypes(types, null);

                          if (jsonLocations != null)
                          {
                            for (int i = 0; i < jsonLocations.size(); i++)
                            {
                              // Only locations that have both a name and a tileName are copied;
                              // their createLocation results are not reported.
                              JsonObject location = jsonLocations.get(i).getAsJsonObject();

                              String name = JsonUtils.getString(location, "name");
                              String tileName = JsonUtils.getString(location, "tileName");
                              if (name != null && tileName != null) {
                                JsonObject newLocation = new JsonObject();
                                newLocation.addProperty("name", name);
                                newLocation.addProperty("tileName", tileName);

                                client.createLocation(newLocation, null);
                              }
                            }
                          }
                        }
                        // Runs whether createDevice failed or not; on failure the types and
                        // locations are not pushed again.
                        if (callback != null) {
                          callback.onResult(data, error);
                        }
                      }
                    });
                  }
                  else if (callback != null) {
                    callback.onResult(locations, error);
                  }
                }
              });
            }
            else if (callback != null) {
              callback.onResult(data, error);
            }
          }
        });
      }
      else {
        client.setToken(formatedUserId);
        client.updateDevice(new PushClient.ResponseCallback() {
          @Override
          public void onResult( JsonObject data, IOException error) {
            if (callback != null) {
              callback.onResult(data, error);
            }
          }
        });
      }
    }
    else
    {
      client.setToken(formatedUserId);
      client.updateDevice(new PushClient.ResponseCallback() {
        @Override
        public void onResult(JsonObject data, IOException error) {
          if (callback != null) {
            callback.onResult(data, error);
          }
        }
      });
    }
  }

  /**
   * The station set here is what fetchStationAlerts reads back through client.getMediaStation().
   */
  public void updateMediaStation(String stationId, final ResultCallback callback) {
    client.setMediaStation(stationId);

    client.updateDevice(new PushClient.ResponseCallback() {
      @Override
      public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void updateTypes(JsonArray types, final ResultCallback callback) {
    client.updateTypes(types, new PushClient.ResponseCallback() {
      @Override public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  /**
   * Stores the device location on the client, then sends a device update carrying it.
   */
  public void updateLocation(Location location, final ResultCallback callback) {
    client.setLocation(location);

    client.updateDevice(new PushClient.ResponseCallback() {
      @Override public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  public void deleteLocation(String tileName, final ResultCallback callback) {
    client.deleteLocation(tileName, new PushClient.ResponseCallback() {
      @Override public void onResult(JsonObject data, IOException error) {
        if (callback != null) {
          callback.onResult(data, error);
        }
      }
    });
  }

  /**
   * On success, error is null; on failure, data may be null or the server's body, depending on the
   * method.
   */
  public interface ResultCallback {
    void onResult(JsonObject data, IOException error);
  }

  /**
   * Supplies the types and locations that refreshLocations copies onto a newly created device.
   */
  public interface DataSource {
    void onSyncComplete();
    JsonArray getLocations();
    JsonArray getTypes();
  }

  /**
   * Picks one of four templates. Staging overrides production, and a package name ending in
   * "alertfm" selects the alertfm path within each. For example, staging with a package ending in
   * "alertfm" uses the staging alertfm template; with no context, the package name is empty and
   * the plain stations path is used.
   */
  private String buildStationAlertUrl(String stationId) {
    Context context = getContext();
    String packageName = context != null ? context.getPackageName() : "";

    String mwrUrl = "https://mobile.api.vendor.example/v1/alerts/stations/%s/active";

    if (packageName.endsWith("alertfm")) {
      mwrUrl = "https://mobile.api.vendor.example/v1/alerts/alertfm/%s/active"; // production
    }

    if (staging) {
      mwrUrl = "http://mobile-api.staging.vendor.example/v1/alerts/stations/%s/active"; // staging
      if (packageName.endsWith("alertfm")) {
        mwrUrl = "http://mobile-api.staging.vendor.example/v1/alerts/alertfm/%s/active";
      }
    }

    return String.format(mwrUrl, stationId);
  }

  /**
   * Uses the same selection rules as buildStationAlertUrl, with the alert ID substituted at the
   * end of the path.
   */
  private String buildAllAlertsUrl(String alertId) {
    Context context = getContext();
    String packageName = context != null ? context.getPackageName() : "";

    String mwrUrl = "https://mobile.api.vendor.example/v1/alerts/stations/all/active/%s";

    if (packageName.endsWith("alertfm")) {
      mwrUrl = "https://mobile.api.vendor.example/v1/alerts/alertfm/all/active/%s"; // production
    }

    if (staging) {
      mwrUrl = "http://mobile-api.staging.vendor.example/v1/alerts/stations/all/active/%s"; // staging
      if (packageName.endsWith("alertfm")) {
        mwrUrl = "http://mobile-api.staging.vendor.example/v1/alerts/alertfm/all/active/%s";
      }
    }

    return String.format(mwrUrl, alertId);
  }
}
