/*
 * Static and instance helpers hung on an activity that sets up no screen of its own: timestamp
 * formatting and parsing, relative "ago"/"left" labels, image decoding and resizing, saving
 * received media into per-type folders on external storage, payload decryption, message-type
 * detection by suffix, theme-driven backgrounds and colours, and keyboard and toast helpers. The
 * class has no fields, so every method works only from its arguments, the clock, the device time
 * zone and, for the theme methods, the "AppliedTheme" preference, which each call reads again.
 * fromDotNetTicks converts its input and passes it to deltaTime, decodeFile builds on scaleBitmap,
 * and SaveImageGallery places every file through resolveInFolder. Most methods catch their own
 * exceptions, print them and return an empty string, null or 0 rather than throwing.
 */
package com.valsatra.distributor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.valsatra.distributor.Ui.GraphicsUtil;
import com.valsatra.distributor.Utils.CryptLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;

/**
 * Other screens can extend or instantiate this class to reach its helpers; none of them depends on
 * the activity lifecycle except showToast and closeKeyboard, which take an Activity argument.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Formats the current instant as a UTC timestamp with millisecond precision and no zone
     * suffix, the same pattern that getLocalTimeToShow and getLocalTimeToShowWithYear parse first.
     */
    public static String getCurrentTimeUTC() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the string parses
        // back the same way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        return sdf.format(now);
    }

    /**
     * Full weekday name, abbreviated month, two-digit day and year in the device's default time
     * zone, since no zone is set on the formatter.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd yyyy", Locale.ENGLISH);
        Date now = new Date();
        return sdf.format(now);
    }

    /**
     * Only calls through to the superclass; no content view is set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state, and false when the service is missing, the list is null, or nothing is connected.
     */
    public boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    // CONNECTING, SUSPENDED and the other states count as offline.
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first run of five or more consecutive digits in the text, or the empty string
     * when there is none; for example "Area 560034 north" gives "560034", while "1234" gives "".
     */
    public String containsPinCode(String text){
        try {
            // The quantifier is greedy, so a longer run is returned whole rather than cut at five
            // digits.
            String pattern = "(\\d{5,})";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(text);
            if (m.find()) {
                return m.group(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when text is null, because the matcher then throws and the exception is
        // caught above.
        return "";
    }

    /**
     * Produces a small thumbnail from an image file: it picks a power-of-two sample size from the
     * bounds, decodes, applies the EXIF rotation, stretches the result to 240x240 and passes it
     * through GraphicsUtil.getCircleBitmap. Returns null when the file does not exist or a caught
     * exception or OutOfMemoryError interrupts the work before a result is stored.
     */
    public  Bitmap decodeFile(String filePath) throws OutOfMemoryError {
        int IMAGE_MAX_SIZE = 500;
        Bitmap bMap= null;
        BitmapFactory.Options bOption = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory, so
        // large files can be measured cheaply.
        bOption.inJustDecodeBounds = true;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                BitmapFactory.decodeFile(filePath, bOption);
                int width = bOption.outWidth, height = bOption.outHeight;
                int scale = 1;
                // Halves both sides while both halves stay at least 500; for a 2000x1500 image,
                // 1000x750 passes (scale 2), then 750/2 = 375 < 500 stops the loop, so the image
                // is decoded at 1000x750.
                while (true) {
                    if ((width / 2 < IMAGE_MAX_SIZE)
                            || (height / 2 < IMAGE_MAX_SIZE)) {
                        break;
                    }
                    width /= 2;
                    height /= 2;
                    scale *= 2;
                }
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // inSampleSize takes powers of two here, so each loop step keeps one pixel in
                // four.
                o2.inSampleSize = scale;
                Bitmap bi  = BitmapFactory.decodeFile(filePath, o2);
                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Only the three pure-rotation EXIF orientations are handled; mirrored
                    // orientations fall through to 0 and are left as decoded.
                    int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                            : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                            : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                    if (degrees != 0) {
                        Matrix rotateMatrix = new Matrix();
                        rotateMatrix.postRotate(degrees);
                        // The rotated copy replaces bi; if reading EXIF fails, the catch below
                        // leaves the unrotated bitmap in place.
                        bi = Bitmap.createBitmap(bi, 0, 0, bi.getWidth(), bi.getHeight(), rotateMatrix, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // scaleBitmap stretches without keeping the aspect ratio, so non-square images are
                // distorted to the fixed 240x240 size; a null bi makes this throw, which the outer
                // catch turns into a null return.
                Bitmap scaled = scaleBitmap(bi, 240, 240);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                if (scaled == null)
                    bMap = bi;
                // bMap is assigned only when this call returns a non-null bitmap.
                Bitmap bitmapFinal = new GraphicsUtil().getCircleBitmap(scaled, 15);
                if (bitmapFinal != null)
                    bMap = bitmapFinal;
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bMap;
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of exactly newWidth x newHeight, scaling each
     * axis on its own; a 480x320 source scaled to 240x240 uses scaleX 0.5 and scaleY 0.75.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float scaleX = newWidth / (float) bitmapToScale.getWidth();
        float scaleY = newHeight / (float) bitmapToScale.getHeight();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, which smooths the result when the source
        // is shrunk.
        canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Writes one received item to a subfolder of a fixed app folder on external storage, choosing
     * the subfolder from the file name's extension. Image content comes from filePath, data or
     * finalBitmap, in that order of priority; every other type is written from data. Returns the
     * written file's path, or "" when the extension is not recognised, the name resolves outside
     * its folder, or a caught failure occurs.
     */
    public String SaveImageGallery(Bitmap finalBitmap, byte[] data, String filename,String filePath) {
        try {
            // The root is the shared external storage directory, so writing here depends on the
            // app's storage permission and the platform's storage rules.
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/MoCehat");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            myDir.getParentFile();

            myDir.getParentFile();
            myDir.getParentFile();

            // All four subfolders are created on every call, whatever the file type; docsFolder is
            // the Videos folder and docFolder the Documents folder.
            File docsFolder = new File(myDir + "/MoCehat Videos");
            File audioFolder = new File(myDir + "/MoCehat Audio");
            File imgFolder = new File(myDir + "/MoCehat Images");
            File docFolder = new File(myDir + "/MoCehat Documents");
            if (!docsFolder.exists()) {
                docsFolder.mkdirs();
            }
            if (!audioFolder.exists()) {
                audioFolder.mkdirs();
            }
            if (!imgFolder.exists()) {
                imgFolder.mkdirs();
            }
            if (!docFolder.exists()) {
                docFolder.mkdirs();
            }
            File file = null;
            boolean isImg = false;
            boolean isFile = false;
            boolean isVoice = false;
            if (filename != null) {
                // Extension checks are case-sensitive endsWith tests, so a name ending in ".JPG"
                // or ".gif" matches no branch, leaves file null and produces "".
                if (filename.toString().endsWith(".jpg") || filename.toString().endsWith(".png") || filename.toString().endsWith(".jpeg")) {
                    file =
                            resolveInFolder(imgFolder, filename);
                    isImg = true;
                } else if (filename.toString().endsWith(".pdf") || filename.toString().endsWith(".doc") || filename.toString().endsWith(".docx") ||
                        filename.toString().endsWith(".ppt") || filename.toString().endsWith(".pptx") ||
                        filename.toString().endsWith(".xls") || filename.toString().endsWith(".xlsx")  || filename.toString().endsWith(".txt")) {
                    // Office formats and plain text all go to the Documents folder and are written
                    // as raw bytes.
                    file =
                            resolveInFolder(docFolder, filename);
                    isFile = true;
                } else if (filename.toString().endsWith(".mp3") || filename.toString().endsWith(".ogg")
                        || filename.toString().endsWith(".m4a") || filename.toString().endsWith(".amr") || filename.toString().endsWith(".3gpp")) {
                    file =
                            resolveInFolder(audioFolder, filename);
                    isVoice = true;
                } else if (filename.toString().endsWith(".mp4") || filename.toString().endsWith(".3gp")
                        || filename.toString().endsWith(".avi")|| filename.toString().endsWith(".mkv")) {
                    // Video files set isVoice, so like audio they are written from the raw data
                    // bytes.
                    file =
                            resolveInFolder(docsFolder, filename);
                    isVoice = true;
                }
            }
            // A null file covers three cases: a null filename, an unrecognised extension, and a
            // name that resolveInFolder rejected.
            if (file == null)
                return "";
            // Any existing file of the same name is removed, so a repeated save overwrites instead
            // of failing; the stream below is opened with append false as well.
            if (file.exists())
                file.delete();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file, false);
                if (isImg) {
                    if (filePath != null){
                        // When filePath is given it wins over data and finalBitmap: the source is
                        // decoded and re-encoded as JPEG at quality 100 even if the target name
                        // ends in ".png". If decoding returns null, compress throws and the method
                        // returns "".
                        Bitmap bitmapnew = BitmapFactory.decodeFile(filePath);
                        ByteArrayOutputStream bytenew = new ByteArrayOutputStream();
                        bitmapnew.compress(Bitmap.CompressFormat.JPEG, 100, bytenew);
                        out.write(bytenew.toByteArray());
                    }else if (data!=null){
                        ByteArrayOutputStream bytenew = new ByteArrayOutputStream();
                        out.close();
                        out = new FileOutputStream(file,false);
                        out.write(data);
                        out.flush();
                        out.close();
                    }else {
                        // Used only when both filePath and data are null; finalBitmap must then be
                        // non-null.
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                } else if (isFile || isVoice) {
                    // Documents, audio and video need data; a null array makes write throw, which
                    // is caught and gives "".
                    out.write(data);
                }
                out.flush();
                out.close();
                // The path is built from the folder path plus the name, as resolved under the app
                // folder on external storage.
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return "";
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds folder/name and returns it only if its canonical path stays inside the folder;
     * otherwise returns null. getCanonicalPath can throw IOException, which SaveImageGallery's
     * outer catch turns into "".
     */
    private static File resolveInFolder(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // The trailing separator stops a sibling folder with a longer name, such as "Images2" next
        // to "Images", from passing the prefix test.
        String base = folder.getCanonicalPath() + File.separator;
        // Canonicalisation removes "." and ".." segments and resolves symbolic links, so a name
        // like "../x.jpg" resolves to the parent folder and is rejected.
        return file.getCanonicalPath().startsWith(base) ? file : null;
    }

    /**
     * Produces the same UTC millisecond pattern as getCurrentTimeUTC; the Calendar supplies only
     * the current instant, and the zone set on the formatter decides how it is shown.
     */
    public String getCurrentTime(Context mContetx){
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(calendar.getTime());
    }

    /**
     * Expects input of the form ciphertext + "separator" + IV and returns the text decrypted with
     * CryptLib, using key material derived on every call from a fixed string. Input without the
     * marker, null or empty input, and any failure to decrypt all give back the input unchanged.
     */
    public String getDecryptedText(String data){
        // Starting from the input is what makes every non-decrypting path return the original
        // data, null included.
        String result = data;
        String originalText = "";
        String deInitVector ="";
        try {
            Log.i("tag","data is" + data);
            CryptLib _crypt = null;
            try {
                _crypt = new CryptLib();
                // CryptLib.SHA256 is called with a fixed string and the length 32, so every call
                // passes the same key material to decrypt.
                deInitVector = CryptLib.SHA256("MoCehat", 32);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("data","data to check" + data);
            // The marker is matched anywhere in the string, so ordinary text that happens to
            // contain the word "separator" is also sent to decryption.
            if (data != null && data.toString().length() > 0){
                    if(data.contains("separator")){
                        String encString = "";
                        String initVektor = "";
                        try {
                            // split takes a regular expression, but this literal has no
                            // metacharacters. If the input ends with the marker, split drops the
                            // trailing empty piece, index 1 throws, the catch keeps initVektor as
                            // "", and decryption is still attempted with an empty IV.
                            encString = data.split("separator")[0].toString();
                            initVektor = data.split("separator")[1].toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Decryption
                        try {
                            // If the CryptLib constructor failed above, _crypt is null and this
                            // throws NullPointerException, which the generic catch below turns
                            // into returning the input.
                            originalText = _crypt.decrypt(encString, deInitVector, initVektor);
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                            return data;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return data;
                        } catch (InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                            return data;
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                            return data;
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                            return data;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return data;
                        }
                        // Only reached when decrypt returned without throwing, so result is
                        // replaced only by a real decryption result.
                        result = originalText;
                    }
        }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Maps a message body to a display category by its suffix: images give "Photo", office or text
     * documents give "File", ".contact" gives "Contact", ".map" gives "Location", and anything
     * else gives "Text". Null or empty input gives "".
     */
    public String getImageBasedOnMessageBody(String msgBody){
        try {
            if (msgBody != null && msgBody.length() > 0){
                // Unlike SaveImageGallery, ".gif" counts as a photo here; all suffix tests are
                // case-sensitive, so "IMG.JPG" is treated as "Text".
                if (msgBody.endsWith(".jpg") || msgBody.endsWith(".jpeg") || msgBody.endsWith(".png") || msgBody.endsWith(".gif")){
                    return "Photo";
                }else if (msgBody.toString().endsWith(".pdf") || msgBody.toString().endsWith(".doc") || msgBody.toString().endsWith(".docx") ||
                        msgBody.toString().endsWith(".ppt") || msgBody.toString().endsWith(".pptx") ||
                        msgBody.toString().endsWith(".xls") || msgBody.toString().endsWith(".xlsx")  || msgBody.toString().endsWith(".txt")) {
                    return "File";
                }else if (msgBody.endsWith(".contact")){
                    return "Contact";
                }else if (msgBody.endsWith(".map")){
                    return "Location";
                }else {
                    return "Text";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Converts a tick count into Unix milliseconds and passes the result to deltaTime for a
     * relative label.
     */
    public String fromDotNetTicks(long ticks)
    {
        String date =  new String();

        try {
            // .NET ticks (100 ns since 0001-01-01) to Java epoch milliseconds
            long timeMillis = ((ticks - 621355968000000000L)/10000);
            // For example, 621355968000000000 ticks gives 0 ms, the Unix epoch, and each further
            // 10000 ticks adds 1 ms; the long division truncates anything under 10000 ticks.
            date = deltaTime(timeMillis);
        }catch (Exception e){
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Turns an epoch-millisecond instant into a label relative to now: past instants become "N
     * seconds ago", "N minutes ago", a clock time, or a date with a time, by distance; future
     * instants become "seconds left", "minute to go" or a time or date. Values that match no range
     * give "".
     */
    public  String deltaTime(long timeMilliSec) {
        String result = new String();
        try {
            TimeZone tz = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(tz, Locale.ENGLISH);
            // The difference is in whole seconds, with positive meaning the instant is in the
            // past; integer division truncates, so 1500 ms ago gives 1 and 999 ms ago gives 0,
            // which falls to the future branch and matches none of its ranges.
            long diffInTime = (System.currentTimeMillis() - timeMilliSec) / (1000);

            String minutes = "";
            String hours = "";
            if (calendar.get(Calendar.MINUTE) < 10)
                minutes = "0" + calendar.get(Calendar.MINUTE);
            else
                minutes = String.valueOf(calendar.get(Calendar.MINUTE));
            if (calendar.get(Calendar.HOUR) < 10)
                hours = "0" + calendar.get(Calendar.HOUR);
            else
                hours = String.valueOf(calendar.get(Calendar.HOUR));

            // Each range below uses strict comparisons, so differences of exactly 1, 60, 3600,
            // 86400, 2592000 (30 days) or 31104000 (360 days) seconds match no branch and the
            // method returns the empty result.
            if (diffInTime > 0) {
                // A "year" in these ranges is 12 x 30 = 360 days, not a calendar year.
                if (diffInTime > 1 && diffInTime < 60) {
                    return String.valueOf(diffInTime) + " seconds ago";
                } else if (diffInTime > 60 && diffInTime < 60 * 60) {
                    // The long division has already truncated before Math.round, so 150 seconds
                    // gives "2 minutes ago".
                    long diffInMinutes = Math.round(diffInTime / 60);
                    return String.valueOf(diffInMinutes) + " minutes ago";
                } else if (diffInTime > 60 * 60 && diffInTime < 24 * 60 * 60) {
                    // Between one hour and one day ago, only the clock time of the instant is
                    // shown. Calendar.HOUR runs from 0 to 11, so half past twelve noon renders as
                    // "00:30 PM".
                    calendar.setTimeInMillis(timeMilliSec);
                    if (calendar.get(Calendar.MINUTE) < 10)
                        minutes = "0" + calendar.get(Calendar.MINUTE);
                    else
                        minutes = String.valueOf(calendar.get(Calendar.MINUTE));
                    if (calendar.get(Calendar.HOUR) < 10)
                        hours = "0" + calendar.get(Calendar.HOUR);
                    else
                        hours = String.valueOf(calendar.get(Calendar.HOUR));
                    return hours + ":" + minutes + " " +
                            (calendar.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");
                } else if (diffInTime > 24 * 60 * 60 && diffInTime < 30 * (24 * 60 * 60)) {
                    // Between one and thirty days ago, the result is dd/MM/yyyy followed by ", "
                    // and the 12-hour time, taken from a fresh calendar set to the instant in the
                    // device zone.
                    Calendar calendarNew = Calendar.getInstance(tz, Locale.ENGLISH);
                    calendarNew.setTimeInMillis(timeMilliSec);
                    if (calendarNew.get(Calendar.MINUTE) < 10)
                        minutes = "0" + calendarNew.get(Calendar.MINUTE);
                    else
                        minutes = String.valueOf(calendarNew.get(Calendar.MINUTE));
                    if (calendarNew.get(Calendar.HOUR) < 10)
                        hours = "0" + calendarNew.get(Calendar.HOUR);
                    else
                        hours = String.valueOf(calendarNew.get(Calendar.HOUR));
                    String time = hours + ":" + minutes + " " +
                            (calendarNew.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");
                    String date = "";
                    if (calendarNew.get(Calendar.DAY_OF_MONTH) > 0 && calendarNew.get(Calendar.DAY_OF_MONTH) < 10)
                        date = date + "0" + calendarNew.get(Calendar.DAY_OF_MONTH);
                    else
                        date = date + String.valueOf(calendarNew.get(Calendar.DAY_OF_MONTH));

                    // Calendar.MONTH is zero-based, so 1 is added; MONTH 0 becomes "01".
                    if (calendarNew.get(Calendar.MONTH) + 1 < 10)
                        date = date + "/" + "0" + (calendarNew.get(Calendar.MONTH) + 1);
                    else
                        date = date + "/" + String.valueOf(calendarNew.get(Calendar.MONTH) + 1);
                    date = date + "/" + calendarNew.get(Calendar.YEAR);
                    return date + ", " + time;
                } else if (diffInTime > 30 * (24 * 60 * 60) && diffInTime < 12 * 30 * (24 * 60 * 60)) {
                    // Thirty to 360 days ago uses exactly the same date-and-time format as the
                    // branch above; only the thresholds differ.
                    Calendar calendarNew = Calendar.getInstance(tz, Locale.ENGLISH);
                    calendarNew.setTimeInMillis(timeMilliSec);
                    if (calendarNew.get(Calendar.MINUTE) < 10)
                        minutes = "0" + calendarNew.get(Calendar.MINUTE);
                    else
                        minutes = String.valueOf(calendarNew.get(Calendar.MINUTE));
                    if (calendarNew.get(Calendar.HOUR) < 10)
                        hours = "0" + calendarNew.get(Calendar.HOUR);
                    else
                        hours = String.valueOf(calendarNew.get(Calendar.HOUR));
                    String time = hours + ":" + minutes + " " +
                            (calendarNew.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");
                    String date = "";
                    if (calendarNew.get(Calendar.DAY_OF_MONTH) > 0 && calendarNew.get(Calendar.DAY_OF_MONTH) < 10)
                        date = date + "0" + calendarNew.get(Calendar.DAY_OF_MONTH);
                    else
                        date = date + String.valueOf(calendarNew.get(Calendar.DAY_OF_MONTH));

                    if (calendarNew.get(Calendar.MONTH) + 1 < 10)
                        date = date + "/" + "0" + (calendarNew.get(Calendar.MONTH) + 1);
                    else
                        date = date + "/" + String.valueOf(calendarNew.get(Calendar.MONTH) + 1);
                    date = date + "/" + calendarNew.get(Calendar.YEAR);
                    return date + ", " + time;
                } else if (diffInTime > 12 * 30 * (24 * 60 * 60)) {
                    // More than 360 days ago repeats the same format again, so older messages are
                    // still shown with their full date.
                    Calendar calendarNew = Calendar.getInstance(tz, Locale.ENGLISH);
                    calendarNew.setTimeInMillis(timeMilliSec);
                    if (calendarNew.get(Calendar.MINUTE) < 10)
                        minutes = "0" + calendarNew.get(Calendar.MINUTE);
                    else
                        minutes = String.valueOf(calendarNew.get(Calendar.MINUTE));
                    if (calendarNew.get(Calendar.HOUR) < 10)
                        hours = "0" + calendarNew.get(Calendar.HOUR);
                    else
                        hours = String.valueOf(calendarNew.get(Calendar.HOUR));
                    String time = hours + ":" + minutes + " " +
                            (calendarNew.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");
                    String date = "";
                    if (calendarNew.get(Calendar.DAY_OF_MONTH) > 0 && calendarNew.get(Calendar.DAY_OF_MONTH) < 10)
                        date = date + "0" + calendarNew.get(Calendar.DAY_OF_MONTH);
                    else
                        date = date + String.valueOf(calendarNew.get(Calendar.DAY_OF_MONTH));

                    if (calendarNew.get(Calendar.MONTH) + 1 < 10)
                        date = date + "/" + "0" + (calendarNew.get(Calendar.MONTH) + 1);
                    else
                        date = date + "/" + String.valueOf(calendarNew.get(Calendar.MONTH) + 1);
                    date = date + "/" + calendarNew.get(Calendar.YEAR);
                    return date + ", " + time;
                } else if (diffInTime < (1)) {
                    return "";
                }
            } else {
                // Negating diffInTime gives the seconds remaining until a future instant; 30
                // seconds ahead gives "30 seconds left".
                if (-diffInTime > 1 && -diffInTime < 60) {
                    return String.valueOf(-diffInTime) + " seconds left";
                } else if (-diffInTime > 60 && -diffInTime < 60 * 60) {
                    // As in the past branch, truncation happens in the division, so 150 seconds
                    // ahead gives "2 minute to go".
                    long diffInMinutes = Math.round(-diffInTime / 60);
                    return String.valueOf(diffInMinutes) + " minute to go";
                } else if (-diffInTime > 60 * 60 && -diffInTime < 24 * 60 * 60) {
                    long diffInMinutes = Math.round(-diffInTime / 3600);
                    result = String.valueOf(diffInMinutes) + " hour(s)  to go";
                    calendar.setTimeInMillis(timeMilliSec);
                    return hours + ":" + minutes + " " +
                            (calendar.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");
                } else if (-diffInTime > 24 * 60 * 60 && -diffInTime < 30 * (24 * 60 * 60)) {
                    // A day or more ahead, the label shows a date and time of the target instant
                    // instead of a countdown.
                    String date = "";
                    calendar.setTimeInMillis(timeMilliSec);
                    minutes = (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + calendar.get(Calendar.MINUTE);
                    hours = (calendar.get(Calendar.HOUR) < 10 ? "0" : "") + calendar.get(Calendar.HOUR);
                    String time = hours + ":" + minutes + " " +
                        (calendar.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");
                    if (calendar.get(Calendar.DAY_OF_MONTH) > 0 && calendar.get(Calendar.DAY_OF_MONTH) < 10)
                        date = date + "0" + calendar.get(Calendar.DAY_OF_MONTH);
                    else
                        date = date + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

                    if (calendar.get(Calendar.MONTH) > 0 && calendar.get(Calendar.MONTH) < 10)
                        date = date + "/" + "0" + calendar.get(Calendar.MONTH);
                    else
                        date = date + "/" + String.valueOf(calendar.get(Calendar.MONTH));
                    date = date + "/" + calendar.get(Calendar.YEAR);
                    return date + ", " + time;
                } else if (-diffInTime > 30 * (24 * 60 * 60) && -diffInTime < 12 * 30 * (24 * 60 * 60)) {
                    Calendar calendarNew = Calendar.getInstance(tz, Locale.ENGLISH);
                    calendarNew.setTimeInMillis(timeMilliSec);
                    if (calendarNew.get(Calendar.MINUTE) < 10)
                        minutes = "0" + calendarNew.get(Calendar.MINUTE);
                    else
                        minutes = String.valueOf(calendarNew.get(Calendar.MINUTE));
                    if (calendarNew.get(Calendar.HOUR) < 10)
                        hours = "0" + calendarNew.get(Calendar.HOUR);
                    else
                        hours = String.valueOf(calendarNew.get(Calendar.HOUR));
                    String time = hours + ":" + minutes + " " +
                            (calendarNew.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");
                    String date = "";
                    if (calendarNew.get(Calendar.DAY_OF_MONTH) > 0 && calendarNew.get(Calendar.DAY_OF_MONTH) < 10)
                        date = date + "0" + calendarNew.get(Calendar.DAY_OF_MONTH);
                    else
                        date = date + String.valueOf(calendarNew.get(Calendar.DAY_OF_MONTH));

                    if (calendarNew.get(Calendar.MONTH) > 0 && calendarNew.get(Calendar.MONTH) < 10)
                        date = date + "/" + "0" + calendarNew.get(Calendar.MONTH);
                    else
                        date = date + "/" + String.valueOf(calendarNew.get(Calendar.MONTH));
                    date = date + "/" + calendarNew.get(Calendar.YEAR);
                    return date + ", " + time;
                } else if (-diffInTime > 12 * 30 * (24 * 60 * 60)) {
                    Calendar calendarNew = Calendar.getInstance(tz, Locale.ENGLISH);
                    calendarNew.setTimeInMillis(timeMilliSec);
                    if (calendarNew.get(Calendar.MINUTE) < 10)
                        minutes = "0" + calendarNew.get(Calendar.MINUTE);
                    else
                        minutes = String.valueOf(calendarNew.get(Calendar.MINUTE));
                    if (calendarNew.get(Calendar.HOUR) < 10)
                        hours = "0" + calendarNew.get(Calendar.HOUR);
                    else
                        hours = String.valueOf(calendarNew.get(Calendar.HOUR));
                    String time = hours + ":" + minutes + " " +
                            (calendarNew.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");
                    String date = "";
                    if (calendarNew.get(Calendar.DAY_OF_MONTH) > 0 && calendarNew.get(Calendar.DAY_OF_MONTH) < 10)
                        date = date + "0" + calendarNew.get(Calendar.DAY_OF_MONTH);
                    else
                        date = date + String.valueOf(calendarNew.get(Calendar.DAY_OF_MONTH));

                    if (calendarNew.get(Calendar.MONTH) > 0 && calendarNew.get(Calendar.MONTH) < 10)
                        date = date + "/" + "0" + calendarNew.get(Calendar.MONTH);
                    else
                        date = date + "/" + String.valueOf(calendarNew.get(Calendar.MONTH));
                    date = date + "/" + calendarNew.get(Calendar.YEAR);
                    return date + ", " + time;
                } else if (-diffInTime < (1)) {
                    return "";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses a UTC timestamp, first with milliseconds and then without, and renders it in the
     * device zone as "dd-MMM-yyyy, h:mm a". Returns "" only when both parses throw; null or the
     * string "null" skips parsing and formats the epoch instant 0.
     */
    public String getLocalTimeToShowWithYear(String strData){
        long date = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The literal "null" is compared without regard to case, so "NULL" is also treated as
            // missing and formats as the epoch.
            if (strData != null && !strData.equalsIgnoreCase("null")) {
                Date dateEntry = sdf.parse(strData);
                date = dateEntry.getTime();
            }
        } catch (Exception e) {
            try{
                // The fallback pattern uses h, the 1–12 hour field; the default lenient parsing
                // still accepts values from 13 to 23 and rolls them over.
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'h:mm:ss", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                if(strData!= null && !strData.equalsIgnoreCase("null")){
                    Date dateEntry = sdf.parse(strData);
                    date = dateEntry.getTime();
                }
            }catch (Exception ee){
                ee.printStackTrace();
                // This early return is what separates this method from getLocalTimeToShow, which
                // keeps going and formats the epoch when the fallback also fails.
                return "";
            }
        }
        // The zone is looked up again by the default zone's ID, which gives the same zone as
        // TimeZone.getDefault().
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().getID()), Locale.getDefault());
        calendar.setTimeInMillis(date);
        // Android's DateFormat.format with a Calendar renders the fields in that calendar's zone,
        // so the UTC input comes out as local wall-clock time.
        return DateFormat.format("dd-MMM-yyyy, h:mm a", calendar).toString();
    }

    /**
     * Same parsing as getLocalTimeToShowWithYear but without the year in the output; if both
     * parses fail, the empty catch leaves date at 0, so the epoch is formatted instead of
     * returning "".
     */
    public String getLocalTimeToShow(String strData){
        long date = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            if (strData != null && !strData.equalsIgnoreCase("null")) {
                Date dateEntry = sdf.parse(strData);
                date = dateEntry.getTime();
            }
        } catch (Exception e) {
            try{
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'h:mm:ss", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                if(strData!= null && !strData.equalsIgnoreCase("null")){
                    Date dateEntry = sdf.parse(strData);
                    date = dateEntry.getTime();
                }
            }catch (Exception ee){

            }
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().getID()), Locale.getDefault());
        calendar.setTimeInMillis(date);
        // The month abbreviation follows Locale.getDefault() through the calendar, so it is
        // localised even though the input parsing uses English.
        return DateFormat.format("dd-MMM, h:mm a", calendar).toString();
    }

    /**
     * Sets the view's background to the half_circle_gradient drawable, resolved against a theme
     * picked from the "AppliedTheme" preference: Green, Purple, Blue, Yellow and Pink map to their
     * Scene styles, and an empty or unknown value maps to DefaultScene. A null view is left alone.
     */
    public void setIntro1Bg(Context mContext,View view){
        Drawable drawable = null;
        Context newContext;
        // The preference is read again for each comparison; the empty-string default stands for
        // "no theme chosen".
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                newContext = new ContextThemeWrapper(mContext, R.style.GreenScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                newContext = new ContextThemeWrapper(mContext, R.style.PurpleScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                newContext = new ContextThemeWrapper(mContext, R.style.BlueScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                newContext = new ContextThemeWrapper(mContext, R.style.YellowScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                newContext = new ContextThemeWrapper(mContext, R.style.PinkScene);
            }else {
                newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
            }
        }else{
            newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
        }
        // Resources come from mContext, but the theme is the wrapped one, so any theme attributes
        // the drawable refers to resolve against the chosen Scene style instead of the caller's
        // theme.
        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.half_circle_gradient, newContext.getTheme());
        if (view != null)
            view.setBackground(drawable);
    }

    /**
     * Tints the view's background with a colour state list picked from "AppliedTheme"; an empty or
     * unknown value uses appthemeColorLight. Unlike the background setters, view is not
     * null-checked, so a null view throws to the caller, and setBackgroundTintList needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setBadgeColor(Context mContext,View view){
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                // The badge colours differ from setTextColor's choices for the same theme, for
                // example purple_secondary here against primary_purple there.
                view.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.primary_green));
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                view.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.purple_secondary));
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                view.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.primary_sky_blue));
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                view.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.primary_yellow));
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                view.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.primary_pink));
            }else {
                view.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.appthemeColorLight));
            }
        }else {
            view.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.appthemeColorLight));
        }
    }

    /**
     * Same theme selection as setIntro1Bg, applied to the half_circle_two drawable.
     */
    public void setIntro2Bg(Context mContext,View view){
        Drawable drawable = null;
        Context newContext;
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                newContext = new ContextThemeWrapper(mContext, R.style.GreenScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                newContext = new ContextThemeWrapper(mContext, R.style.PurpleScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                newContext = new ContextThemeWrapper(mContext, R.style.BlueScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                newContext = new ContextThemeWrapper(mContext, R.style.YellowScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                newContext = new ContextThemeWrapper(mContext, R.style.PinkScene);
            }else {
                newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
            }
        }else{
            newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
        }
        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.half_circle_two, newContext.getTheme());
        if (view != null)
            view.setBackground(drawable);
    }

    /**
     * Sets the text colour from "AppliedTheme": Green gives primary_green, Purple primary_purple,
     * Blue primary_blue, Yellow primary_yellow_secondary, Pink primary_pink, and empty or unknown
     * gives AppThemeColor. textView must be non-null.
     */
    public void setTextColor(Context mContext,TextView textView){
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                textView.setTextColor(mContext.getResources().getColor(R.color.primary_green));
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                textView.setTextColor(mContext.getResources().getColor(R.color.primary_purple));
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                textView.setTextColor(mContext.getResources().getColor(R.color.primary_blue));
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                textView.setTextColor(mContext.getResources().getColor(R.color.primary_yellow_secondary));
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                textView.setTextColor(mContext.getResources().getColor(R.color.primary_pink));
            }else {
                textView.setTextColor(mContext.getResources().getColor(R.color.AppThemeColor));
            }
        }else {
            textView.setTextColor(mContext.getResources().getColor(R.color.AppThemeColor));
        }
    }

    /**
     * Same theme selection as setIntro1Bg for the gradient_background_home drawable, except that
     * any exception during lookup or drawable inflation is caught and printed instead of reaching
     * the caller.
     */
    public void setHeader(Context mContext,View view){
        try {
            Drawable drawable = null;
            Context newContext;
            if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
                if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                    newContext = new ContextThemeWrapper(mContext, R.style.GreenScene);
                }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                    newContext = new ContextThemeWrapper(mContext, R.style.PurpleScene);
                }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                    newContext = new ContextThemeWrapper(mContext, R.style.BlueScene);
                }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                    newContext = new ContextThemeWrapper(mContext, R.style.YellowScene);
                }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                    newContext = new ContextThemeWrapper(mContext, R.style.PinkScene);
                }else {
                    newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
                }
            }else{
                newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
            }
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.gradient_background_home, newContext.getTheme());
            if (view != null)
                view.setBackground(drawable);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same theme selection as setIntro1Bg, applied to the gradient_bg_corner drawable.
     */
    public void setBgCornerGradient(Context mContext,View view){
        Drawable drawable = null;
        Context newContext;
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                newContext = new ContextThemeWrapper(mContext, R.style.GreenScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                newContext = new ContextThemeWrapper(mContext, R.style.PurpleScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                newContext = new ContextThemeWrapper(mContext, R.style.BlueScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                newContext = new ContextThemeWrapper(mContext, R.style.YellowScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                newContext = new ContextThemeWrapper(mContext, R.style.PinkScene);
            }else {
                newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
            }
        }else{
            newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
        }
        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.gradient_bg_corner, newContext.getTheme());
        if (view != null)
            view.setBackground(drawable);
    }

    /**
     * Same theme selection as setIntro1Bg, applied to the gradient_bg_round drawable.
     */
    public void setBgRoundGradient(Context mContext,View view){
        Drawable drawable = null;
        Context newContext;
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                newContext = new ContextThemeWrapper(mContext, R.style.GreenScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                newContext = new ContextThemeWrapper(mContext, R.style.PurpleScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                newContext = new ContextThemeWrapper(mContext, R.style.BlueScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                newContext = new ContextThemeWrapper(mContext, R.style.YellowScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                newContext = new ContextThemeWrapper(mContext, R.style.PinkScene);
            }else {
                newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
            }
        }else{
            newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
        }
        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.gradient_bg_round, newContext.getTheme());
        if (view != null)
            view.setBackground(drawable);
    }

    /**
     * Same theme selection as setIntro1Bg, applied to the gradient_bg_corner_stroke drawable.
     */
    public void setStrokebg(Context mContext,View view){
        Drawable drawable = null;
        Context newContext;
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                newContext = new ContextThemeWrapper(mContext, R.style.GreenScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                newContext = new ContextThemeWrapper(mContext, R.style.PurpleScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                newContext = new ContextThemeWrapper(mContext, R.style.BlueScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                newContext = new ContextThemeWrapper(mContext, R.style.YellowScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                newContext = new ContextThemeWrapper(mContext, R.style.PinkScene);
            }else {
                newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
            }
        }else{
            newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
        }
        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.gradient_bg_corner_stroke, newContext.getTheme());
        if (view != null)
            view.setBackground(drawable);
    }

    /**
     * Same theme selection as setIntro1Bg, applied to the gradient_full_corner drawable.
     */
    public void setFullCornerLayout(Context mContext,View view){
        Drawable drawable = null;
        Context newContext;
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                newContext = new ContextThemeWrapper(mContext, R.style.GreenScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                newContext = new ContextThemeWrapper(mContext, R.style.PurpleScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                newContext = new ContextThemeWrapper(mContext, R.style.BlueScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                newContext = new ContextThemeWrapper(mContext, R.style.YellowScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                newContext = new ContextThemeWrapper(mContext, R.style.PinkScene);
            }else {
                newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
            }
        }else{
            newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
        }
        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.gradient_full_corner, newContext.getTheme());
        if (view != null)
            view.setBackground(drawable);
    }

    /**
     * Same theme selection as setIntro1Bg, applied to the full_corner_stroke drawable.
     */
    public void setFullCornerStrokeLayout(Context mContext,View view){
        Drawable drawable = null;
        Context newContext;
        if(!UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("")){
            if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Green")){
                newContext = new ContextThemeWrapper(mContext, R.style.GreenScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Purple")){
                newContext = new ContextThemeWrapper(mContext, R.style.PurpleScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Blue")){
                newContext = new ContextThemeWrapper(mContext, R.style.BlueScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Yellow")){
                newContext = new ContextThemeWrapper(mContext, R.style.YellowScene);
            }else if (UserPreferenceManager.preferenceGetString("AppliedTheme","").equals("Pink")){
                newContext = new ContextThemeWrapper(mContext, R.style.PinkScene);
            }else {
                newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
            }
        }else{
            newContext = new ContextThemeWrapper(mContext, R.style.DefaultScene);
        }
        drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.full_corner_stroke, newContext.getTheme());
        if (view != null)
            view.setBackground(drawable);
    }

    /**
     * Hides the soft keyboard for the activity's window.
     */
    public void closeKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // A flags value of 0 asks for the keyboard to be hidden whether it was shown explicitly or
        // implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reformats a timestamp string into the pattern sFormat after shifting it by the current
     * zone's offset, so a UTC wall-clock string is shown as local time. Blank input, or input that
     * neither the millisecond pattern nor the seconds-only pattern can parse, gives "".
     */
    public static String changeDateFormat(String sFormat, String _sNewDateFormat) {
        if (StringUtils.isBlank(_sNewDateFormat))
            return "";
        String newFormat = "";
        // sFormat is the output pattern; an invalid pattern throws IllegalArgumentException here,
        // outside the try, and reaches the caller.
        SimpleDateFormat dfNewFormat = new SimpleDateFormat(sFormat, Locale.getDefault());
        try{
            // The input is parsed in the device's default zone, not UTC; adding that zone's offset
            // below turns the parse into a UTC reading. With offset +5:30, "…T10:00:00.000" parses
            // as 10:00 local and becomes 15:30 local.
            SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            long dateInmills = format.parse(_sNewDateFormat).getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(dateInmills));
            TimeZone tz = calendar.getTimeZone();

            // The offset is taken at the parsed instant, so daylight-saving rules for that moment
            // apply. For +5:30 the offset is 19800000 ms, giving hour 5 and min 330 % 60 = 30; a
            // negative offset gives negative hours and minutes, since Java's remainder keeps the
            // dividend's sign.
            int offset = TimeZone.getTimeZone(Time.getCurrentTimezone())
                            .getOffset(calendar.getTimeInMillis());
            // convert offset to hour
            int hour = offset / (1000 * 60 * 60);

            // get offset in minute
            int min = (offset / (1000 * 60)) % 60;

            // get current milliseconds
            long sysTime = System.currentTimeMillis();

            // add up offset time
            calendar.add(Calendar.HOUR_OF_DAY, hour);
            calendar.add(Calendar.MINUTE, min);

            // The shifted calendar is formatted in the default zone, which gives the input's UTC
            // wall-clock time as local time.
            newFormat = dfNewFormat.format(calendar.getTime());

        }catch (ParseException e) {
            e.printStackTrace();
            try{
                // The fallback repeats the same shift for input without milliseconds; any failure
                // here is swallowed, leaving newFormat as "".
                SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                long dateInmills = format.parse(_sNewDateFormat).getTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(dateInmills));
                TimeZone tz = calendar.getTimeZone();

                int offset = TimeZone.getTimeZone(Time.getCurrentTimezone())
                        .getOffset(calendar.getTimeInMillis());
                // convert offset to hour
                int hour = offset / (1000 * 60 * 60);

                // get offset in minute
                int min = (offset / (1000 * 60)) % 60;

                // get current milliseconds
                long sysTime = System.currentTimeMillis();

                // add up offset time
                calendar.add(Calendar.HOUR_OF_DAY, hour);
                calendar.add(Calendar.MINUTE, min);

                newFormat = dfNewFormat.format(calendar.getTime());

            }catch (Exception e1){

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only a completed format assigns newFormat, so every failure path returns "".
        return newFormat;
    }

    /**
     * Parses a timestamp into epoch milliseconds, trying the millisecond pattern and then the
     * seconds-only pattern; blank input or two failed parses give 0.
     */
    public static long getTimeinMillis(String dateText){
        long dateInmills = 0;
        if(StringUtils.isBlank(dateText)){
            return 0;
        }else {
            try {
                // Unlike getLocalTimeToShow, parsing uses the device's default zone, so the same
                // string yields a different instant on devices in different zones.
                SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                dateInmills = format.parse(dateText).getTime();
            }catch (Exception e){
                try {
                    e.printStackTrace();
                    SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    dateInmills = format.parse(dateText).getTime();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }
        return dateInmills;
    }

    /**
     * Shows a short, centred toast whose view is inflated from custom_toast, with its text
     * TextView set to data; any failure, such as a missing view id, is caught and printed.
     */
    public void showToast(Activity mContext ,String data) {
        try {
            LayoutInflater inflater = mContext.getLayoutInflater();
            // The container found by id in the activity's current layout is passed as the
            // inflation root; when it is absent, root is null and the freshly inflated layout is
            // returned.
            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) mContext.findViewById(R.id.custom_toast_container));
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(data);

            Toast toast = new Toast(mContext);
            // Gravity CENTER with zero offsets places the toast in the middle of the screen, not
            // at the default bottom position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
