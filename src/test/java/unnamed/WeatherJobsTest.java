/*
 * Loads a weather feed through a location from the stub server serving the weather resources, then
 * checks what the parsed feed yields: current conditions, days with their hours, text in either
 * unit system, spoken summaries and icon resources. Other tests build observations and forecasts
 * from hand-made maps, convert units, parse a small plist, draw postcards over solid-colour
 * bitmaps and inspect the analytics hits a share produces. loadFeed is the shared setup: it puts
 * the base params in place, waits for the single megafeed notification and removes the params
 * again before returning.
 */
package unnamed;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static com.valteno.android.whitelabel.fragments.media.SectionHost.startActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.valteno.android.common.dates.WDTDateFormatter;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.xml.PlistParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valteno.android.whitelabel.fragments.media.SectionHost;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherJobsTest {

    // The app counts started activities across tests; stop the ones this test started.
    @org.junit.After
    public void stopActivity() {
        SectionHost.stopStarted();
    }


    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // The data file answers only a query with FORMAT, TIMEZONE, UNITS, LAT/LON to two
        // decimals and the base param STATION.
        server.start(new File("src/test/resources/weather"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Order matters: the override goes into the config first, setBaseParams then reads it, and
     * only after that is the location asked for its feed.
     */
    private static WeatherFeed loadFeed() throws Exception {
        // The station config's forecastOverride gives the base params of every megafeed request.
        Map<String, Object> override = new HashMap<String, Object>();
        override.put("STATION", "TEST");
        AppConfig.getInstance().getConfig().put("forecastOverride", override);
        WeatherFeed.setBaseParams(WeatherConfig.getForecastOverride());

        // Rounded to two decimals, this place gives 40.71 and -74.01.
        WDTLocation place = new WDTLocation("Testville", 40.7128, -74.0060);
        final int[] notified = {0};
        place.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Only MEGAFEED updates are counted, so other notifications from the location do
                // not end the wait.
                if (arg == WDTLocation.AlertType.MEGAFEED) {
                    notified[0]++;
                }
            }
        });
        WeatherFeed feed = place.getMegafeedSource();
        await(() -> notified[0] != 0);
        // Exactly one notification arrived, and asking again returns the same feed object.
        assertEquals(1, notified[0]);
        assertSame(feed, place.getMegafeedSource());
        // The override and base params are cleared before returning, so later code starts without
        // them.
        AppConfig.getInstance().getConfig().remove("forecastOverride");
        WeatherFeed.setBaseParams(null);
        return feed;
    }

    @Test
    public void megafeedGivesCityCurrentConditionsAndDaysWithTheirHours() throws Exception {
        UnitSystemPrefs.setUnitSystem("us");
        WeatherFeed feed = loadFeed();

        assertEquals("Testville", feed.getLocation().getCity());
        assertEquals("72\u00b0F", feed.getCurrentConditions().getTempFormatted());
        List<DailyForecast> days = feed.getDailyForecasts();
        assertEquals(2, days.size());
        assertEquals("80\u00b0F", days.get(0).getMaxTemp());
        // The hour of a third day that the feed has no day for is dropped.
        assertEquals(2, days.get(0).getHours().size());
        assertEquals(2, days.get(1).getHours().size());
        assertEquals("63\u00b0F", days.get(1).getHours().get(0).getTempText());
        // findForecast gives the day holding the hour's date; the current time matches none of the
        // feed's days, so it gives null.
        assertSame(days.get(1), feed.findForecast(days.get(1).getHours().get(1).getDate()));
        assertNull(feed.findForecast(com.valteno.android.common.dates.WDTDate.now()));
    }

    @Test
    public void unitSystemDecidesTemperatureWindAndPressureText() throws Exception {
        WeatherFeed feed = loadFeed();
        Observation now = feed.getCurrentConditions();
        HourlyForecast hour = feed.getDailyForecasts().get(0).getHours().get(1);

        // The same observation and hour give new text once the unit system changes, so the setting
        // is read each time text is made.
        UnitSystemPrefs.setUnitSystem("us");
        assertEquals("72\u00b0F", now.getTempFormatted());
        assertEquals("10 mph", now.getWindSpeedFormatted());
        assertEquals("30.00 in", now.getPressureFormatted());
        assertEquals("12 mph", hour.getWindSpeedText());

        UnitSystemPrefs.setUnitSystem("metric");
        // 72°F is 22.2°C, shown as 22; 10 mph is 16.09 km/h, shown as 16; 30 inHg is 101.59 kPa,
        // shown as 101.6; 12 mph is 19.3 km/h, shown as 19; the 80°F high is 26.7°C, shown as 27.
        assertEquals("22\u00b0C", now.getTempFormatted());
        assertEquals("16 km/h", now.getWindSpeedFormatted());
        assertEquals("101.6 kPa", now.getPressureFormatted());
        assertEquals("19 km/h", hour.getWindSpeedText());
        assertEquals("27\u00b0C", feed.getDailyForecasts().get(0).getMaxTemp());
    }

    @Test
    public void spokenSummariesReadTheParsedFeed() throws Exception {
        UnitSystemPrefs.setUnitSystem("us");
        WeatherFeed feed = loadFeed();

        String shortSpeech = feed.buildShortSpeech();
        assertTrue(shortSpeech, shortSpeech.startsWith("The current conditions for Testville on "));
        // The short speech gives the current temperature with the U+00BA sign, not the U+00B0
        // degree sign used in formatted text.
        assertTrue(shortSpeech, shortSpeech.contains("The temperature is 72\u00ba. The wind is from the northwest at 10 miles per hour. The relative humidity is 45%."));
        assertTrue(shortSpeech, shortSpeech.contains(": Clear and breezy. High of 80\u00b0F. Low of 61\u00b0F. There is no chance of precipitation."));
        assertTrue(shortSpeech, shortSpeech.contains(": Showers in the afternoon. High of 68\u00b0F. Low of 59\u00b0F. There is a 60% chance of precipitation."));

        String fullSpeech = feed.buildFullSpeech();
        // The full speech spells units out in words instead of signs and abbreviations.
        assertTrue(fullSpeech, fullSpeech.contains("The temperature is 72 degrees."));
        assertTrue(fullSpeech, fullSpeech.contains("Visibility is 10 miles."));
        assertTrue(fullSpeech, fullSpeech.contains("The barometric pressure is 30.00 inches."));
        assertTrue(fullSpeech, fullSpeech.contains("Sunset was at 8:26 PM."));
        assertTrue(fullSpeech, fullSpeech.contains("There is a 60 percent chance of precipitation."));
    }

    @Test
    public void missingValuesShowAsDashAndDropTheirSentence() {
        UnitSystemPrefs.setUnitSystem("metric");
        // Built from an empty map: every value is absent, so text getters show -- and the wind
        // sentence falls back to calm.
        Observation empty = new Observation(new HashMap<String, Object>(), new WDTDateFormatter("yyyy-MM-dd HH:mm:ss"), new UnitFormatter("us"));
        assertEquals(Observation.PressureTrend.NONE, empty.getPressureTrend());
        assertEquals("--", empty.getTempFormatted());
        assertEquals("--", empty.getWindSpeedFormatted());
        assertEquals("The wind is calm.", empty.windSentence());

        HashMap<String, Object> day = new HashMap<String, Object>();
        day.put("summary_date", "6/2/2025");
        day.put("text_description", "Fair");
        day.put("min_temp_F", 50.0);
        DailyForecast forecast = new DailyForecast(day, new WDTDateFormatter("M/d/yyyy hh:mm a", TimeZone.getTimeZone("UTC")), new UnitFormatter("metric"));
        // Only the low is present: 50°F is (50 - 32) × 5 / 9 = 10°C, the missing high shows --,
        // and the summary leaves out the high sentence.
        assertEquals("--", forecast.getMaxTemp());
        assertEquals("Mon: Fair.  Low of 10\u00b0C.  ", forecast.buildSummaryPercent());
    }

    @Test
    public void unitConversionsGoBothWays() {
        // Worked values: (72 - 32) × 5 / 9 = 22.222 and 10 × 1.609344 = 16.093; each reverse call
        // returns the start value within the tolerance.
        assertEquals(22.222, UnitConverter.convertTemperature(72, UnitConverter.TemperatureUnit.FAHRENHEIT, UnitConverter.TemperatureUnit.CELSIUS), 0.001);
        assertEquals(72.0, UnitConverter.convertTemperature(22.2222222, UnitConverter.TemperatureUnit.CELSIUS, UnitConverter.TemperatureUnit.FAHRENHEIT), 0.001);
        assertEquals(16.093, UnitConverter.convertSpeed(10, UnitConverter.SpeedUnit.MILES_PER_HR, UnitConverter.SpeedUnit.KM_PER_HR), 0.001);
        assertEquals(10.0, UnitConverter.convertSpeed(16.09344, UnitConverter.SpeedUnit.KM_PER_HR, UnitConverter.SpeedUnit.MILES_PER_HR), 0.001);
        // 100 cm/s is 3.6 km/h (and so about 1.944 knots).
        assertEquals(3.6, UnitConverter.convertSpeed(100, UnitConverter.SpeedUnit.CM_PER_SEC, UnitConverter.SpeedUnit.KM_PER_HR), 1e-9);
        assertEquals(1.944, UnitConverter.convertSpeed(100, UnitConverter.SpeedUnit.CM_PER_SEC, UnitConverter.SpeedUnit.KNOTS), 0.001);
        // 30 inHg × 3.38639 = 101.59 kPa, 52800 ft / 5280 = 10 mi, and one hour is 3600 s.
        assertEquals(101.59, UnitConverter.convertPressure(30, UnitConverter.PressureUnit.INCHES_HG, UnitConverter.PressureUnit.KILOPASCAL), 0.01);
        assertEquals(30.0, UnitConverter.convertPressure(101.591364, UnitConverter.PressureUnit.KILOPASCAL, UnitConverter.PressureUnit.INCHES_HG), 0.001);
        assertEquals(10.0, UnitConverter.convertLength(52800, UnitConverter.LengthUnit.FOOT, UnitConverter.LengthUnit.MILE), 1e-9);
        assertEquals(3600.0, UnitConverter.convertTime(1, UnitConverter.TimeUnit.HOUR, UnitConverter.TimeUnit.SECOND), 1e-9);
    }

    @Test
    public void plistNumbersAndBooleansInsideArraysStayInTheArray() {
        String xml = "<plist version=\"1.0\"><dict><key>temps</key><array><integer>3</integer>"
                + "<real>2.5</real><true/><string>x</string></array><key>city</key><string>Testville</string></dict></plist>";
        // Items inside the array keep their plist types, Integer, Double, Boolean and String, and
        // the key after the array still pairs with its own string, so no item is taken as a key
        // and no null key appears.
        Map<String, Object> root = new PlistParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getRoot();
        assertEquals(Arrays.<Object>asList(3, 2.5, true, "x"), root.get("temps"));
        assertEquals("Testville", root.get("city"));
        assertFalse(root.containsKey(null));
    }

    @Test
    public void iconCodesGiveTheirDrawables() throws Exception {
        WeatherFeed feed = loadFeed();
        assertEquals(com.go.abclocal.wpvi.android.weather.R.drawable.wxcond_flat_clear,
                WeatherIconResolver.getWeatherIconRes(feed.getCurrentConditions()));
        DailyForecast showers = feed.getDailyForecasts().get(1);
        assertEquals(com.go.abclocal.wpvi.android.weather.R.drawable.wxcond_flat_showers, WeatherIconResolver.getWeatherIconRes(showers));
        assertEquals(com.go.abclocal.wpvi.android.weather.R.drawable.wxcond_flat_showers, WeatherIconResolver.getWeatherIconRes(showers.getHours().get(0)));
        assertEquals(0, WeatherIconResolver.getWeatherIconRes((Observation) null));
        assertEquals("wxcond_flat_partly_cloudy", WeatherIconResolver.getFlatIconName("Partly Cloudy"));
        assertNull(WeatherIconResolver.getFlatIconName("Volcanic Ash"));
        assertEquals(com.go.abclocal.wpvi.android.weather.R.drawable.wxcond_flat_snow, WeatherIconResolver.getIconResIdByName("snow"));
    }

    /**
     * Fixed conditions shared by the postcard and share tests.
     */
    private static WeatherConditions conditions() {
        WeatherConditions conditions = new WeatherConditions();
        conditions.setTemperature(72.6);
        conditions.setConditionName("Clear");
        conditions.setConditionIconName("wxcond_flat_clear");
        conditions.setLocationName("Testville");
        conditions.setCaption("Sunny afternoon");
        return conditions;
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int pixelsDifferentFrom(Bitmap bitmap, int color) {
        int count = 0;
        // Samples every fourth pixel in both directions, one in sixteen: a 320 × 320 card gives 80
        // × 80 = 6400 samples, so 100 is under 2 percent of them.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != color) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void postcardDrawsConditionsOverThePhotoAtTheAskedSize() throws Exception {
        com.valteno.android.common.location.LocationServiceBinding.register();
        Activity activity = startActivity(Activity.class);
        // No postcardStyle in the shipped config: style A.
        PostcardRenderer renderer = PostcardRenderer.createRenderer(activity, conditions());
        assertTrue(renderer instanceof PostcardRendererA);

        Bitmap photo = solid(320, 320, Color.BLUE);
        Bitmap card = renderer.renderBitmap(photo, 320, 320, solid(40, 80, Color.GREEN), solid(320, 30, Color.MAGENTA));
        assertEquals(320, card.getWidth());
        assertEquals(320, card.getHeight());
        // More than 100 samples differ from the photo's blue, so the layers were drawn.
        assertTrue(pixelsDifferentFrom(card, Color.BLUE) > 100);
        // The photo stays under the layers, and B's frame stays under its footer.
        assertEquals(Color.BLUE, card.getPixel(160, 160));
        Bitmap cardB = new PostcardRendererB(activity, conditions()).renderBitmap(solid(200, 150, Color.BLUE), 200, 150, null, solid(200, 30, Color.MAGENTA));
        // In style B at 200 × 150 the centre is photo, and row 148, near the bottom edge, is the
        // magenta footer.
        assertEquals(Color.BLUE, cardB.getPixel(100, 75));
        assertEquals(Color.MAGENTA, cardB.getPixel(100, 148));

        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        solid(400, 300, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A 400 × 300 PNG read through a file Uri is fitted into a 200 × 150 card; both have a 4:3
        // ratio.
        Bitmap fromUrl = new PostcardRendererB(activity, conditions()).renderUrl(Uri.fromFile(file).toString(), 200, 150, null, null);
        assertEquals(200, fromUrl.getWidth());
        assertEquals(150, fromUrl.getHeight());
        // The photo fills the card: blue in the middle, the frame and text drawn over it.
        assertEquals(Color.BLUE, fromUrl.getPixel(100, 75) | 0xFF000000);
        // The centre pixel's alpha byte was forced to full above, so only its colour channels had
        // to match; here at least 50 samples must differ from blue.
        assertTrue(pixelsDifferentFrom(fromUrl, Color.BLUE) > 50);
        file.delete();
    }

    @Test
    public void omnitureDropsAMediaHitWithoutAState() {
        OmnitureProvider omniture = new OmnitureProvider();
        // configure accepts an empty settings object; the test passes as long as track returns
        // without throwing for a media hit with empty context data.
        assertTrue(omniture.configure(JsonUtils.parseJsonObject("{\"omniture\":{}}")));
        omniture.track(JsonUtils.parseJsonObject("{\"track\":\"media\",\"appState\":\"Live\",\"contextData\":{}}"), new JsonObject());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shareSendsItsTrackCallWithTheConditionsFilledIn() throws Exception {
        // The shipped config turns Google Analytics on; its stand-in keeps each hit.
        JsonObject event = new JsonObject();
        event.addProperty("track", "event");
        event.addProperty("eventName", "share");
        event.addProperty("actionName", "$conditions");
        event.addProperty("labelName", "$caption / temperature");
        event.addProperty("value", "1");
        JsonObject payload = new JsonObject();
        payload.add("postcard_share-google", event);
        WeatherShareHelper.shareWithPayload(WeatherShareHelper.ShareType.POSTCARD, conditions(), payload);
        // A report share looks for its own key, which this payload does not have.
        WeatherShareHelper.shareWithPayload(WeatherShareHelper.ShareType.REPORT, conditions(), payload);

        com.google.android.gms.analytics.GoogleAnalytics ga = com.google.android.gms.analytics.GoogleAnalytics.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The tracker list and each tracker's sent hits are private, so both are read through
        // reflection.
        java.lang.reflect.Field trackers = ga.getClass().getDeclaredField("trackers");
        trackers.setAccessible(true);
        List<Map<String, String>> shares = new java.util.ArrayList<Map<String, String>>();
        for (Object tracker : (List<Object>) trackers.get(ga)) {
            java.lang.reflect.Field hits = tracker.getClass().getDeclaredField("sentHits");
            hits.setAccessible(true);
            for (Map<String, String> hit : (List<Map<String, String>>) hits.get(tracker)) {
                // Only hits whose category (&ec) is share are kept, skipping hits of any other
                // category.
                if ("share".equals(hit.get("&ec"))) {
                    shares.add(hit);
                }
            }
        }
        // One hit, not two: the report share finds no key of its own in the payload. $conditions
        // becomes the condition name and $caption the caption, followed by the temperature bucket.
        assertEquals(1, shares.size());
        assertEquals("Clear", shares.get(0).get("&ea"));
        // 72 falls in the 71-80 bucket.
        assertEquals("Sunny afternoon / 71-80", shares.get(0).get("&el"));
    }
}
