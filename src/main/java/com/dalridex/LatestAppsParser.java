/*
 * Downloads an XML list of other apps and parses it with SAX into parallel lists of title maps,
 * icon links and market links, while reading ad settings from the root element. parseLatestApps
 * drives the work: it makes this object the content handler, so startElement and endElement fill
 * the shared fields as the stream is read. After parsing, if the root carried firstInterstitial
 * attributes, pickInterstitialIcon chooses an icon name and stores a package name in preferences.
 * loadInterstitial then reads that icon from the files directory, or downloads, saves and scales
 * it, and notifies the listener. The constructor must run first, since it builds the list URL and
 * the ad defaults.
 */
package com.dalridex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.newAmazingringtones.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

import ads.BitmapScaler;

public class LatestAppsParser extends DefaultHandler {

	/**
	 * Set only by the constructor; endElement needs it to compare each market link with this app's
	 * package name.
	 */
	Context context;

	public interface CompletionListener {
		void onComplete();
	}

	private CompletionListener listener;
	public static File xmlFile;
	final String baseUrl = "http://apps.example/content/LiveWallpapersAndBackgrounds/";
	/**
	 * Static, so each new instance overwrites it, and parseLatestApps reads whatever the most
	 * recent constructor set.
	 */
	public static String appXmlUrl = "";
	String iconBaseUrl = "";

	/**
	 * appInfos, iconLinks and marketLinks are always added to and removed from together, so index
	 * i of each describes the same app and appCount equals their length.
	 */
	public int appCount = 0;
	public ArrayList<HashMap<String, String>> appInfos = new ArrayList<HashMap<String, String>>();
	public ArrayList<String> iconLinks = new ArrayList<String>();
	public ArrayList<String> marketLinks = new ArrayList<String>();
	/**
	 * appInfo, appIconLink and marketLink carry the current entry's values from startElement until
	 * endElement of latestApp stores them.
	 */
	HashMap<String, String> appInfo;
	boolean hasOwnApp = false;
	String appIconLink;
	String marketLink;
	public static Bitmap interstitialBitmap;
	HashMap<String, String> interstitialAttrs;
	boolean hasInterstitial = false;
	public String onStartAd;
	public String onExitAd;
	boolean interstitialFailed = false;

	public LatestAppsParser(Context context,CompletionListener listener) {
		this.context = context;
		this.listener = listener;
		appXmlUrl = baseUrl + context.getString(R.string.latestAppXMLLoc);
		iconBaseUrl = baseUrl + "icons/";
		onStartAd = UIApplication.showAppStart; // use defaults in case latestapps.xml has not been found/download
		onExitAd = UIApplication.showAppExit;  // use defaults in case latestapps.xml has not been found/download
	}

	/**
	 * Returns 1 when download and parse succeed and -1 when any step in the inner try fails. If no
	 * app has been collected, it throws instead, and sneakyThrow passes the exception on
	 * unchecked.
	 */
	public synchronized Integer parseLatestApps(Context context) {
		Integer result = -1;
		SAXParserFactory spf;
		SAXParser sp;
		try {
			result = 1;
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			XMLReader reader = new ParserAdapter(sp.getParser());
			reader.setContentHandler(this);
			// external entities are not needed for the app list
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to empty content, so the parser never fetches
					// it.
					return new InputSource(new StringReader(""));
				}
			});
			File filedir = context.getFilesDir();
			File dir = new File(filedir.getAbsolutePath() + File.separator
					+ context.getPackageName());
			if (!dir.exists())
				dir.mkdirs();
			// Only the path is set here; this method never writes the downloaded XML to it.
			xmlFile = new File(dir, context.getString(R.string.latestAppXMLLoc));
			try {
				// read the app list XML from url
				URL appXmlUrl = new URL(LatestAppsParser.appXmlUrl);
				InputStream is = appXmlUrl.openStream();
				InputSource source = new InputSource(is);
				source.setEncoding("UTF-8");
				reader.parse(source);
				is.close();
				// This runs inside the inner try, so a failure while loading the icon also turns
				// the result into -1.
				if (hasInterstitial) {
					String interstitialIconName = pickInterstitialIcon(
							context, interstitialAttrs);
					loadInterstitial(context, interstitialIconName); //puts icon appropriate for package in use
				}
			} catch (Exception ioe) {
				result = -1;
			}
			// appCount is an instance field. A repeated call on the same object keeps the entries
			// from earlier parses.
			if (appCount == 0) {
				throw new Exception();
			}
		} catch (Exception ex) {
			// passed on to the caller unchecked
			throw sneakyThrow(ex);
		}
		return result;
	}

	/**
	 * All data comes from attributes, so text content is ignored.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {

	}

	/**
	 * The package name is the text after the last '=' of a market link, and the icon file name is
	 * the text after the last '/' of an icon link. Each attribute read here must be present, or
	 * get returns null and substring throws. With null attrs the result is "".
	 */
	String pickInterstitialIcon(Context context, HashMap<String, String> interstitialAttrs) {
		String mInterstitialIconName = "";
		if (interstitialAttrs != null) {
			if (context.getPackageName().equalsIgnoreCase(
					interstitialAttrs.get("firstInterstitialMarketLink")
							.substring(interstitialAttrs.get("firstInterstitialMarketLink")
									.lastIndexOf("=") + 1))) {
				// the interstitial points to this app itself, use the alternative one
				mInterstitialIconName = interstitialAttrs.get("firstInterstitialAltIconLink")
						.substring(interstitialAttrs.get("firstInterstitialAltIconLink")
								.lastIndexOf("/") + 1);
				UIApplication.prefsEditor.putString("interstitialAdPackageName",
						interstitialAttrs.get("firstInterstitialAltMarketLink")
								.substring(interstitialAttrs.get("firstInterstitialAltMarketLink")
								.lastIndexOf("=") + 1));
			} else {
				// use the first interstitial app
				mInterstitialIconName = interstitialAttrs.get("firstInterstitialIconLink")
						.substring(interstitialAttrs.get("firstInterstitialIconLink")
						.lastIndexOf("/") + 1);
				UIApplication.prefsEditor.putString("interstitialAdPackageName",
						interstitialAttrs.get("firstInterstitialMarketLink")
								.substring(interstitialAttrs.get("firstInterstitialMarketLink")
								.lastIndexOf("=") + 1));
			}
			// Writes the package name chosen in either branch to preferences at once.
			UIApplication.prefsEditor.commit(); //save packagename for which icon available
		}
		return mInterstitialIconName;
	}

	void saveBitmap(Context context, Bitmap bmp, File iconImageFile)
			throws IOException {
		// save icon for later use
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Compresses to PNG in memory first, and only then creates and writes the file.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		iconImageFile.createNewFile();
		FileOutputStream fos = new FileOutputStream(iconImageFile);
		fos.write(bytes.toByteArray());
		fos.flush();
		fos.close();
	}

	void loadInterstitial(Context context, String mInterstitialIconName)
			throws IOException {
		File filedir = context.getFilesDir();
		File dir = new File(filedir.getAbsolutePath() + File.separator
				+ context.getPackageName() + File.separator + "interstitial");
		if (!dir.exists())
			dir.mkdirs();
		File iconImageFile = new File(dir, mInterstitialIconName);
		// A cached file is reused without any download. It was saved before the padding scaling
		// below, so that scaling runs on every load.
		if (iconImageFile.exists()) { //image exists
			interstitialBitmap = BitmapFactory.decodeFile(iconImageFile
					.getAbsolutePath());
		} else { //image does not exist, download from Internet
			try {
				URL url = new URL(iconBaseUrl + mInterstitialIconName);
				InputStream content = (InputStream) url.getContent();
				interstitialBitmap = BitmapFactory.decodeStream(content);
				content.close();
			} catch (IOException e) {
				//download failed
				interstitialFailed = true;
				hasInterstitial = false;
				throw new IOException();
			}
			if (interstitialBitmap != null) {
				// Example: a screen 240 wide gives 240*4/5 = 192, so the icon is shrunk to 192x192
				// before it is saved.
				if (UIApplication.screenWidth < 288) {
					// shrink for narrow screens
					interstitialBitmap = BitmapScaler.scaleBitmap(context,
							interstitialBitmap, ((UIApplication.screenWidth * 4)) / 5,
							((UIApplication.screenWidth * 4)) / 5);
				}
				saveBitmap(context, interstitialBitmap, iconImageFile);
			}
		}
		if (interstitialBitmap != null) {
			// scale to the shorter screen side minus a padding that depends on the screen size
			int paddingDps;
			// Example: diagonal 6.0 gives 50 dps; at density 2.0 that is 100 px. A portrait screen
			// 1080 wide then yields a 980x980 bitmap.
			if (UIApplication.screenDiagonal >= 5.0
					&& UIApplication.screenDiagonal < 8.0) {
				paddingDps = 50;
			} else if (UIApplication.screenDiagonal >= 8.0) {
				paddingDps = 200;
			} else {
				paddingDps = 10;
			}
			// Scales to the shorter screen side, so the square icon fits in either orientation.
			if (UIApplication.screenHeight >= UIApplication.screenWidth) {
				interstitialBitmap = BitmapScaler.scaleBitmap(context,
						interstitialBitmap, UIApplication.screenWidth
						- (int) (paddingDps * UIApplication.screenDensity),
						UIApplication.screenWidth
								- (int) (paddingDps * UIApplication.screenDensity));
			} else {
				interstitialBitmap = BitmapScaler.scaleBitmap(context,
						interstitialBitmap, UIApplication.screenHeight
								- (int) (paddingDps * UIApplication.screenDensity),
						UIApplication.screenHeight
								- (int) (paddingDps * UIApplication.screenDensity));

			}
			// decodeFile and decodeStream return null for data they cannot decode. In that case
			// nothing is scaled and the listener is not called.
			if (listener != null) { 
				// notify the listener that the interstitial is ready
				listener.onComplete();
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("latestApp")) {
			// The package is the text after the last '=' of marketLink. An entry whose link ends
			// in this app's package is skipped rather than stored.
			if (!marketLink.substring(marketLink.lastIndexOf("=") + 1).equals(
					context.getPackageName())) {
				// only add the other apps, not this one
				appInfos.add(appInfo);
				iconLinks.add(appIconLink);
				marketLinks.add(marketLink);
				appCount++;
			} else {
				// found own app in latestApps list - hide it
				hasOwnApp = true;
			}
		} else if (qName.equalsIgnoreCase("latestApps")) {
			// own app was not in the list: drop the last entry
			if (hasOwnApp == false){
				appInfos.remove(appInfos.size()-1);
				iconLinks.remove(iconLinks.size()-1);
				marketLinks.remove(marketLinks.size()-1);
				appCount--;
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (qName.equalsIgnoreCase("latestApps")) {
			// A new map is made on each root start, so attributes from an earlier parse are
			// dropped.
			interstitialAttrs = new HashMap<String, String>();
			if (attributes.getValue("fbInterstitialOnStart") != null) {
				onStartAd = attributes.getValue("fbInterstitialOnStart");
			}
			if (attributes.getValue("fbInterstitialOnExit") != null) {
				onExitAd = attributes.getValue("fbInterstitialOnExit");
			}
			for (int i = 0; i < attributes.getLength(); i++) {
				// The loop runs after fbInterstitialOnStart is read, so any firstInterstitial
				// attribute forces onStartAd to "no" whatever that attribute said.
				if (attributes.getQName(i).startsWith("firstInterstitial")) {
					interstitialAttrs.put(attributes.getQName(i).toString(),
							attributes.getValue(attributes.getQName(i)
									.toString()));
					hasInterstitial = true;
					onStartAd = "no";
				}
			}
		}
		if (qName.equalsIgnoreCase("latestApp")) {
			// Missing links become "", and endElement then compares against an empty package name.
			appIconLink = (attributes.getValue("appIconLink") != null) ? attributes
					.getValue("appIconLink") : "";
			marketLink = (attributes.getValue("marketLink") != null) ? attributes
					.getValue("marketLink") : "";
		} else if (qName.equalsIgnoreCase("appTitle")) {
			// Each appTitle makes a new map. If one latestApp holds several appTitle elements,
			// only the last reaches appInfos.
			appInfo = new HashMap<String, String>(); // create key,value pairs
														// for language-specific
														// strings --> language
														// as key
			int count = attributes.getLength();
			int i = 0;
			while (i < count) {
				appInfo.put(
						attributes.getQName(i).toString(),
						((attributes.getValue(attributes.getQName(i).toString()) != null) && !(attributes
								.getValue(attributes.getQName(i).toString())
								.equalsIgnoreCase("")))
								? attributes
										.getValue(attributes
												.getQName(i)
												.toString())
								: attributes.getValue("en")); 
					// fill missing or empty languages with the english attribute
				i++;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so a checked exception is rethrown without being
		// declared. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(ex)"; this method never returns.
		throw (T) thrown;
	}

}
