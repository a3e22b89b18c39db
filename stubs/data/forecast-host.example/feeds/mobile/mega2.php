<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the megafeed forecast that forecast-host.example serves (feeds/mobile/mega2.php?FORMAT=plistxml&LAT=..&LON=..): one answer for every location. -->
<plist version="1.0">
<dict>
  <key>units</key>
  <string>us</string>
  <key>location</key>
  <dict>
    <key>lat</key>
    <real>39.95</real>
    <key>lon</key>
    <real>-75.16</real>
    <key>city</key>
    <string>Philadelphia</string>
    <key>timezone</key>
    <string>EDT</string>
    <key>region</key>
    <string>PA</string>
    <key>country</key>
    <string>US</string>
    <key>zipcode</key>
    <string>19106</string>
  </dict>
  <key>current</key>
  <dict>
    <key>ob_time</key>
    <string>2025-06-02 14:00:00</string>
    <key>sunrise</key>
    <string>2025-06-02 05:32:00</string>
    <key>sunset</key>
    <string>2025-06-02 20:24:00</string>
    <key>stn</key>
    <string>KPHL</string>
    <key>wnd_dir</key>
    <string>SW</string>
    <key>wx</key>
    <string>Partly Cloudy</string>
    <key>sky_cover</key>
    <string>Partly Cloudy</string>
    <key>wx_icon_text</key>
    <string>Partly Cloudy</string>
    <key>icon_code</key>
    <string>3</string>
    <key>temp_F</key>
    <real>75.0</real>
    <key>apparent_temp_F</key>
    <real>76.0</real>
    <key>dewp_F</key>
    <real>58.0</real>
    <key>rh</key>
    <real>55.0</real>
    <key>wnd_spd_mph</key>
    <real>9.0</real>
    <key>wnd_gst_mph</key>
    <real>15.0</real>
    <key>sfc_pres_in</key>
    <real>30.02</real>
    <key>pres_trend_3hr</key>
    <integer>2</integer>
    <key>visibility_ft</key>
    <real>52800.0</real>
    <key>day_night</key>
    <string>D</string>
    <key>day</key>
    <string>D</string>
  </dict>
  <key>daily</key>
  <array>
    <dict>
      <key>summary_date</key>
      <string>6/2/2025</string>
      <key>sunrise</key>
      <string>05:32 AM</string>
      <key>sunset</key>
      <string>08:24 PM</string>
      <key>wnd_dir</key>
      <string>SW</string>
      <key>wx</key>
      <string>Partly Cloudy</string>
      <key>text_description</key>
      <string>Partly cloudy with a light southwest breeze</string>
      <key>wx_icon_text</key>
      <string>Partly Cloudy</string>
      <key>icon_code</key>
      <string>3</string>
      <key>max_temp_F</key>
      <real>78.0</real>
      <key>min_temp_F</key>
      <real>62.0</real>
      <key>apparent_temp_F</key>
      <real>78.0</real>
      <key>wnd_spd_mph</key>
      <real>10.0</real>
      <key>max_wnd_spd_mph</key>
      <real>15.0</real>
      <key>min_wnd_spd_mph</key>
      <real>5.0</real>
      <key>pop</key>
      <real>10.0</real>
    </dict>
    <dict>
      <key>summary_date</key>
      <string>6/3/2025</string>
      <key>sunrise</key>
      <string>05:32 AM</string>
      <key>sunset</key>
      <string>08:24 PM</string>
      <key>wnd_dir</key>
      <string>SW</string>
      <key>wx</key>
      <string>Showers</string>
      <key>text_description</key>
      <string>Showers likely in the afternoon</string>
      <key>wx_icon_text</key>
      <string>Showers</string>
      <key>icon_code</key>
      <string>12</string>
      <key>max_temp_F</key>
      <real>71.0</real>
      <key>min_temp_F</key>
      <real>60.0</real>
      <key>apparent_temp_F</key>
      <real>71.0</real>
      <key>wnd_spd_mph</key>
      <real>12.0</real>
      <key>max_wnd_spd_mph</key>
      <real>17.0</real>
      <key>min_wnd_spd_mph</key>
      <real>7.0</real>
      <key>pop</key>
      <real>70.0</real>
    </dict>
    <dict>
      <key>summary_date</key>
      <string>6/4/2025</string>
      <key>sunrise</key>
      <string>05:32 AM</string>
      <key>sunset</key>
      <string>08:24 PM</string>
      <key>wnd_dir</key>
      <string>SW</string>
      <key>wx</key>
      <string>Sunny</string>
      <key>text_description</key>
      <string>Sunny and pleasant</string>
      <key>wx_icon_text</key>
      <string>Sunny</string>
      <key>icon_code</key>
      <string>1</string>
      <key>max_temp_F</key>
      <real>80.0</real>
      <key>min_temp_F</key>
      <real>61.0</real>
      <key>apparent_temp_F</key>
      <real>80.0</real>
      <key>wnd_spd_mph</key>
      <real>8.0</real>
      <key>max_wnd_spd_mph</key>
      <real>13.0</real>
      <key>min_wnd_spd_mph</key>
      <real>3.0</real>
      <key>pop</key>
      <real>0.0</real>
    </dict>
  </array>
  <key>hourly</key>
  <array>
    <dict>
      <key>summary_date</key>
      <string>6/2/2025</string>
      <key>epoch_UTC</key>
      <integer>1748890800</integer>
      <key>day_valid</key>
      <string>3 PM</string>
      <key>wnd_dir</key>
      <string>SW</string>
      <key>sky_cover</key>
      <string>Partly Cloudy</string>
      <key>wx</key>
      <string>Partly Cloudy</string>
      <key>icon_code</key>
      <string>3</string>
      <key>temp_F</key>
      <real>76.0</real>
      <key>apparent_temp_F</key>
      <real>76.0</real>
      <key>dewp_F</key>
      <real>58.0</real>
      <key>rh</key>
      <real>55.0</real>
      <key>pop_pct</key>
      <real>10.0</real>
      <key>wnd_spd_mph</key>
      <real>9.0</real>
      <key>wnd_dir_deg</key>
      <real>225.0</real>
      <key>sky_cover_pct</key>
      <real>40.0</real>
      <key>day_night</key>
      <string>D</string>
      <key>day</key>
      <string>D</string>
    </dict>
    <dict>
      <key>summary_date</key>
      <string>6/2/2025</string>
      <key>epoch_UTC</key>
      <integer>1748894400</integer>
      <key>day_valid</key>
      <string>4 PM</string>
      <key>wnd_dir</key>
      <string>SW</string>
      <key>sky_cover</key>
      <string>Partly Cloudy</string>
      <key>wx</key>
      <string>Partly Cloudy</string>
      <key>icon_code</key>
      <string>3</string>
      <key>temp_F</key>
      <real>77.0</real>
      <key>apparent_temp_F</key>
      <real>77.0</real>
      <key>dewp_F</key>
      <real>58.0</real>
      <key>rh</key>
      <real>55.0</real>
      <key>pop_pct</key>
      <real>10.0</real>
      <key>wnd_spd_mph</key>
      <real>9.0</real>
      <key>wnd_dir_deg</key>
      <real>225.0</real>
      <key>sky_cover_pct</key>
      <real>40.0</real>
      <key>day_night</key>
      <string>D</string>
      <key>day</key>
      <string>D</string>
    </dict>
    <dict>
      <key>summary_date</key>
      <string>6/2/2025</string>
      <key>epoch_UTC</key>
      <integer>1748898000</integer>
      <key>day_valid</key>
      <string>5 PM</string>
      <key>wnd_dir</key>
      <string>SW</string>
      <key>sky_cover</key>
      <string>Mostly Sunny</string>
      <key>wx</key>
      <string>Mostly Sunny</string>
      <key>icon_code</key>
      <string>2</string>
      <key>temp_F</key>
      <real>76.0</real>
      <key>apparent_temp_F</key>
      <real>76.0</real>
      <key>dewp_F</key>
      <real>58.0</real>
      <key>rh</key>
      <real>55.0</real>
      <key>pop_pct</key>
      <real>5.0</real>
      <key>wnd_spd_mph</key>
      <real>9.0</real>
      <key>wnd_dir_deg</key>
      <real>225.0</real>
      <key>sky_cover_pct</key>
      <real>40.0</real>
      <key>day_night</key>
      <string>D</string>
      <key>day</key>
      <string>D</string>
    </dict>
  </array>
</dict>
</plist>
