/*
 * Gathers static helpers for the music app's local storage, sync lists, device identity and
 * Bluetooth pairing. Song lists come from scanning FileUtil folders, with per-song metadata parsed
 * from XML through SAX handlers, while favourites, the sync version and the device id are written
 * back as small XML files with Android's XmlSerializer. Sync strings of ";"-separated "path,url"
 * entries are split into download and delete lists. Shared static state is the restricted-resource
 * table filled when the class loads and the BDD connection flag, and the server URLs are fixed at
 * class initialization from the mppp.server property.
 */
package com.alvefen.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.alvefen.model.DownloadInfo;
import com.alvefen.model.LocalActInfo;
import com.alvefen.model.Mp3Info;
import com.alvefen.model.PlayListItemInfo;
import com.alvefen.utils.xml.ClassXmlHandler;
import com.alvefen.utils.xml.DeviceIdXmlHandler;
import com.alvefen.utils.xml.FavXmlHandler;
import com.alvefen.utils.xml.Mp3XmlHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

import utils.FileUtil;

@SuppressLint("NewApi")
public class AppUtil {
	
	// class name -> comma separated list of items that may not be used
	private static HashMap<String, String> restrictedResource = null;
	/**
	 * Being private, it changes only through setBDDConnectState; it starts false and is never read
	 * from the Bluetooth adapter.
	 */
	private static boolean isBDDConnected = false;
	
	/**
	 * Computed once at class initialization, so setting mppp.server later has no effect on this or
	 * on any URL derived from it.
	 */
	public static final String WEB_BASIC_URL = onServer("http://203.0.113.10/mp3admin/web.php?_m=pacamp3_sys");
	public static final String DOWNLOAD_BASIC_URL = onServer("http://203.0.113.10/mp3admin/");
	
	/**
	 * Built from WEB_BASIC_URL after its rewrite, so these follow the server override too;
	 * WEB_BASIC_URL is declared above, so it is already set when these initialize.
	 */
	public static final String ABOUT_US_URL = WEB_BASIC_URL + "&_p=about";
	public static final String FEEDBACK_URL = WEB_BASIC_URL + "&_p=feedback";
	
	static {
		// An entry mapped to an empty string, like class1, lists the class without restricting any
		// item; classes absent from the map are fully allowed.
		restrictedResource = new HashMap<String, String>(4);
		restrictedResource.put("class1", "");
		restrictedResource.put("class2", "sub2-4,sub2-6,sub2-8");
		restrictedResource.put("class3", "sub3-3,sub3-5,sub3-6");
		restrictedResource.put("class4", "sub4-2,sub4-3,sub4-6,sub4-7");
	}
	public static final String MP3_DOWNLOAD_BASIC_URL = DOWNLOAD_BASIC_URL + "modules/pacamp3_sys/uploads/";		
	public static final String MP3_PLAYER_WEB_URL = WEB_BASIC_URL + "&_p=onead&songid=";

	/**
	 * The system property mppp.server (host:port), when set, replaces the server of the url.
	 */
	public static String onServer(String url) {
		String server = System.getProperty("mppp.server");
		return server == null ? url : url.replaceFirst("//[^/]+/", "//" + server + "/");
	}

	public static void setBDDConnectState(boolean state) {
		isBDDConnected = state;
		System.out.printf("BDD Device is %s\n",isBDDConnected ? "connected" : "disconnected");
	}
	public static boolean getBDDConnectState(){
		return isBDDConnected;
	}
	public static void enableBluetooth(boolean enable) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Calls enable or disable only when the adapter is not already in the requested state.
		if (enable) {
			if (!mBluetoothAdapter.isEnabled())
				mBluetoothAdapter.enable();			
		} else {
			if (mBluetoothAdapter.isEnabled())
				mBluetoothAdapter.disable();				
		}
	}	
	/**
	 * Same as enableBluetooth(true).
	 */
	public static void enableBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled())
			mBluetoothAdapter.enable();
	}
	public static Set<BluetoothDevice> getBluetoothSet() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Returns the adapter's paired devices, not the devices currently in range.
		Set<BluetoothDevice> list = mBluetoothAdapter.getBondedDevices();
		return list;
		
	}
	public static boolean isBDDBonded() {
		Set<BluetoothDevice> deviceSet = getBluetoothSet();
		Iterator<BluetoothDevice> iter = deviceSet.iterator();
		while (iter.hasNext()){
			BluetoothDevice TempDevice = iter.next();
			// Substring match on the device name, so any paired device whose name contains HZ_BDD
			// anywhere counts; the loop stops at the first hit.
			if (TempDevice.getName().contains("HZ_BDD")) 
				return true;
		}
		return false;
	}	
	
	public static String getScreenPixels(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Returns width then height in pixels, e.g. "1080x1920".
		return dm.widthPixels + "x" + dm.heightPixels;
	}
	/**
	 * Lists every .bdd or .mp3 name FileUtil returns for the BDD_MP3_PATH folder; no XML is read,
	 * so duration and size are the placeholder " -- " and the logo is always the default.
	 */
	public static ArrayList<Mp3Info> getFavLocalMp3List(){
		String path = FileUtil.BDD_MP3_PATH;
		FileUtil.noDirDoMake(path);
		
		File file = new File(path);
		ArrayList<Mp3Info> mp3List = new ArrayList<Mp3Info>();
		
		if(file.isDirectory()){
			ArrayList<String> AllFile = FileUtil.getAllFileNameByAdd(path);
			for (String string : AllFile) {
				if(string.endsWith(".bdd") || string.endsWith(".mp3") ){
					Mp3Info mp3Info = new Mp3Info();
					
					// The base name serves as both id and name, e.g. ".../Song.mp3" gives "Song",
					// while path keeps the full string as returned.
					String name = getFileName(string);
					
					String mp3Path = string;
					mp3Info.setId(name);
					mp3Info.setName(name);
					mp3Info.setPath(mp3Path);
					mp3Info.setLogo(FileUtil.MP3_DEFAULT_LOGO_PATH);
					mp3Info.setDuration(" -- ");
					mp3Info.setSize(" -- ");
					mp3List.add(mp3Info);
				}
			}
		}
		return mp3List;
	}
	
	/**
	 * Reads the folder MP3_PATH/cls/item, the layout prepareLocal passes to noDirDoMake, and for
	 * each .bdd file looks for a .png and .xml with the same base name beside it. An absent folder
	 * gives an empty list, but a .bdd without its .xml makes readXml throw FileNotFoundException,
	 * which aborts the whole list.
	 */
	public static ArrayList<Mp3Info> getMp3List(String cls, String item) throws ParserConfigurationException, SAXException, FileNotFoundException, IOException {
		String path = FileUtil.MP3_PATH + "/" + cls + "/" + item;
		File file = new File(path);
		ArrayList<Mp3Info> mp3List = new ArrayList<Mp3Info>();
		
		if(file.isDirectory()){
			ArrayList<String> AllFile = FileUtil.getAllFileNameByAdd(path);
			for (String string : AllFile) {
				if(string.endsWith(".bdd")){
					Mp3Info mp3Info = new Mp3Info();
					
					String name = getFileName(string);
					
					// Paths are rebuilt from the folder and base name, so for song.bdd the
					// siblings are song.png and song.xml.
					String mp3Path = path + "/" + name + ".bdd";
					String logoPath = path + "/" + name + ".png";
					String xmlPath = path + "/" + name + ".xml";
					
					if(FileUtil.isFileExist(new File(logoPath))){
						mp3Info.setLogo(logoPath);
					} else {
						mp3Info.setLogo(FileUtil.MP3_DEFAULT_LOGO_PATH);
					}
					
					mp3Info.setPath(mp3Path);
					// mp3Info is handed to the handler before parsing and added to the list after
					// it, so whatever the handler sets during parsing is in the list entry.
					Mp3XmlHandler mp3XmlHandler = new Mp3XmlHandler(mp3Info);
					readXml(mp3XmlHandler, xmlPath);
					mp3List.add(mp3Info);				}
			}
		}
		
		return mp3List;
	}
	
	public static void readXml(DefaultHandler handler, String xmlPath) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		File xmlFile = new File(xmlPath);
		readXml(handler, xmlFile);
	}
	
	/**
	 * Uses a namespace-aware SAX reader; results arrive only through the handler's callbacks, so
	 * callers read them from the handler afterwards.
	 */
	public static void readXml(DefaultHandler handler, File xmlFile ) throws ParserConfigurationException, SAXException, FileNotFoundException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xReader = parser.getXMLReader();
		xReader.setContentHandler(handler);
		xReader.parse(new InputSource(new FileInputStream(xmlFile)));
	}
	
	/**
	 * Same as the File overload, but parses a stream the caller supplies.
	 */
	public static void readXml(DefaultHandler handler, InputStream stream) throws ParserConfigurationException, SAXException, FileNotFoundException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xReader = parser.getXMLReader();
		xReader.setContentHandler(handler);
		xReader.parse(new InputSource(stream));
	}
	
	/**
	 * Takes the text between the last slash and the last dot: "/a/b/x.y.bdd" gives "x.y", and a
	 * name without a slash starts at index 0. Both callers pass only names ending in .bdd or .mp3,
	 * so a dot is always there.
	 */
	private static String getFileName(String string) {
		int index = string.lastIndexOf("/") + 1;
		int endIndex = string.lastIndexOf(".");
		return string.substring(index, endIndex);
	}

	/**
	 * Parses SYNC_PATH/<cls>.xml with ClassXmlHandler and returns the class description the
	 * handler built.
	 */
	public static final LocalActInfo getLocalInfo(final String cls) throws ParserConfigurationException, SAXException, FileNotFoundException, IOException  {
		ClassXmlHandler handler = new ClassXmlHandler();
		String xmlPath = FileUtil.SYNC_PATH + "/" + cls + ".xml";
		readXml(handler, xmlPath);
		return handler.getLocalActInfo();
	}
	
	/**
	 * For each item, passes MP3_PATH/<class idname>/<item idname> to FileUtil.noDirDoMake, the
	 * same folder layout getMp3List reads.
	 */
	public static void prepareLocal(LocalActInfo localInfo) {
		
		ArrayList<PlayListItemInfo> list = localInfo.getItems();
		for( PlayListItemInfo item : list) {
			String path = FileUtil.MP3_PATH + "/" + localInfo.getIdname() + "/" + item.getIdname();
			FileUtil.noDirDoMake(path);
		}
	}
	
	/**
	 * The handler is given the empty list and the list is returned after parsing, so it holds
	 * whatever the handler added from FAV_XML_PATH.
	 */
	public static ArrayList<Mp3Info> getFavList() throws ParserConfigurationException, SAXException, FileNotFoundException, IOException {
		ArrayList<Mp3Info> alRtn = new ArrayList<Mp3Info>();
		
		FavXmlHandler handler = new FavXmlHandler(alRtn);
		readXml(handler,FileUtil.FAV_XML_PATH);
		return alRtn;
	}
	
	/**
	 * Each char is narrowed to its low byte, so for characters up to 255 this equals MD5 over
	 * ISO-8859-1 bytes. Each digest byte is masked to 0-255 and padded to two hex digits, e.g.
	 * 0x0a gives "0a" and -1 gives "ff", so the result is always 32 lowercase hex characters.
	 */
	public static String MD5(String s) throws NoSuchAlgorithmException {
        StringBuffer hexValue = null;
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        
        char[] ch = s.toCharArray();
        byte[] temp = new byte[ch.length];
        for (int i = 0; i < ch.length; i++)
                temp[i] = (byte) ch[i];
        byte[] md5Byte = md5.digest(temp);
        hexValue = new StringBuffer();
        for (int i = 0; i < md5Byte.length; i++) {
                int val = ((int) md5Byte[i]) & 0xff;
                if (val < 16) {
                        hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
	}
	
	
	public static String getDeviceId(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt 
						   .getSystemService(Context.TELEPHONY_SERVICE); 
		String strDeviceId = tm.getDeviceId(); 
		
		// fall back to a locally stored generated id
		if(null == strDeviceId || strDeviceId.equals("")) {
			strDeviceId = readLocalDeviceId();
		}
		
		// The id is hashed whichever source it came from; if MD5 is unavailable the raw id is
		// returned.
		try {
			strDeviceId = MD5(strDeviceId);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		return strDeviceId;
	}
	
	/**
	 * Reuses the id stored in DEVICE_ID_XML_PATH when that file parses; a missing or unparsable
	 * file gets a fresh id, which is written back to the file for later calls.
	 */
	private static String readLocalDeviceId() {
		String strRtn = "";
		File deviceIdXml = new File(FileUtil.DEVICE_ID_XML_PATH);
		if( FileUtil.isFileExist(deviceIdXml)) {
			DeviceIdXmlHandler handler = new DeviceIdXmlHandler();
			try {
				readXml(handler, deviceIdXml);
				strRtn = handler.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
				strRtn = createNewCode();
				saveCode(strRtn);
			}
		} else {
			strRtn = createNewCode();
			saveCode(strRtn);
		}
		return strRtn;
	}
	
	/**
	 * Overwrites the file with <root><deviceid>id</deviceid></root> in UTF-8; failures are only
	 * printed, so the caller still returns the new id even if it was not stored.
	 */
	private static void saveCode(String deviceId) {
		try {
			File configFile = new File(FileUtil.DEVICE_ID_XML_PATH);
			FileOutputStream fos = new FileOutputStream(configFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "root");
			
			serializer.startTag(null, "deviceid");
			serializer.text(deviceId);
			serializer.endTag(null, "deviceid");
			
			serializer.endTag(null, "root");
			serializer.endDocument();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Concatenates 20 random numbers, each drawn from 0 up to the last four digits of the current
	 * millisecond time; a time ending in 1234 gives nextInt(1235), so 0 to 1234. Each part has one
	 * to four digits, so the code is 20 to 80 digits long.
	 */
	private static String createNewCode() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ; i < 20 ; i++){
			final Random ran = new Random();
			String time = String.valueOf(System.currentTimeMillis());
			int randomSeed = Integer.parseInt(time.substring(time.length() - 4, time.length()));
			// the bound is at least 1, also when the time ends in 0000
			int r =  ran.nextInt(randomSeed + 1);
			sb.append(r+"");
		}
		return sb.toString();
	}

	
	/**
	 * Keeps the path before the first comma of each ";" entry, e.g. "a.bdd,delete;b.png,delete"
	 * gives [a.bdd, b.png]. Strings of length 0 or 1 give an empty list.
	 */
	public static ArrayList<String> syncString2DeleteList(String deleteString) {
		ArrayList<String> rtn = new ArrayList<String>();
		if( deleteString.length() > 1) {
			String[] arrStr = deleteString.split(";");
			for( String eachStr : arrStr) {
				String[] arrItemStr = eachStr.split(",");
				rtn.add(arrItemStr[0]);
			}
		}
		
		return rtn;
	}
	
	/**
	 * Each entry is "localPath,relativeUrl": the URL is DOWNLOAD_BASIC_URL plus the second field,
	 * and the path is split after its last slash, e.g. "mp3/c1/s.bdd" gives dir "mp3/c1/" with the
	 * slash and file "s.bdd"; a path with no slash gives dir "".
	 */
	public static ArrayList<DownloadInfo> syncString2DownloadInfo(String downloadString) {
		ArrayList<DownloadInfo> rtn = new ArrayList<DownloadInfo>();
		// a sync list with deletions only has no downloads
		String[] arrFiles = downloadString.isEmpty() ? new String[0] : downloadString.split(";");
		for( String eachFile: arrFiles) {
			DownloadInfo infoEach = new DownloadInfo();
			String[] arrItem = eachFile.split(",");
			String url = DOWNLOAD_BASIC_URL + arrItem[1];
			String completePath = arrItem[0];
			
			int index = completePath.lastIndexOf("/") + 1;
			String dir = completePath.substring(0, index);
			String fileName = completePath.substring(index, completePath.length());
			
			infoEach.setDir(dir);
			infoEach.setFileName(fileName);
			infoEach.setUrl(url);
			rtn.add(infoEach);
		}
		return rtn;
	}
	
	// splits "path,url;path,delete;..." into { downloads, deletions }
	public static String[] parsSyncString(String syncString) {
		// An entry goes to the deletions only when its second field is exactly "delete", and both
		// lists keep the input order. For "a,u1;b,delete;c,u2" the result is {"a,u1;c,u2",
		// "b,delete"}, the formats syncString2DownloadInfo and syncString2DeleteList read; a side
		// with no entries is "".
		String[] arr = syncString.split(";");
		ArrayList<String> deleteList = new ArrayList<String>();
		ArrayList<String> downList = new ArrayList<String>();
		for( String eachString : arr) {
			String[] arrEach = eachString.split(",");
			if( arrEach[1].equals("delete")) {
				deleteList.add(eachString);
			} else {
				downList.add(eachString);
			}
		}
		StringBuilder sbDown = new StringBuilder();
		StringBuilder sbDelete = new StringBuilder();
		if( downList.size() > 0) {
			for( String each : downList) {
				sbDown.append(each).append(";");
			}
			// Drops the separator appended after the last entry.
			sbDown.setLength(sbDown.length() - 1);
		}
		
		if( deleteList.size() > 0) {
			for( String each : deleteList) {
				sbDelete.append(each).append(";");
			}
			sbDelete.setLength(sbDelete.length() - 1);
		}
		
		String[] rtn = new String[2];
		rtn[0] = sbDown.toString();
		rtn[1] = sbDelete.toString();
		
		return rtn;
	}
	/**
	 * Overwrites CONFIG_XML_PATH with <root><syncver>value</syncver></root>; any exception is
	 * printed and reported as false.
	 */
	public static boolean saveSyncver(String syncver) {
		boolean success = true;
		try {
			File configFile = new File(FileUtil.CONFIG_XML_PATH);
			FileOutputStream fos = new FileOutputStream(configFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "root");
			
			serializer.startTag(null, "syncver");
			serializer.text(syncver);
			serializer.endTag(null, "syncver");
			
			serializer.endTag(null, "root");
			serializer.endDocument();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public static boolean saveFav(ArrayList<Mp3Info> favList) {
		boolean success = true;
		File cnfFile = new File(FileUtil.FAV_XML_PATH);
		// The try-with-resources closes the stream on both paths; each entry becomes an mp3
		// element with id, name, duration, size, logo and path in that order, and any exception
		// makes the result false.
		try (FileOutputStream fos = new FileOutputStream(cnfFile)) {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "root");
			
			serializer.startTag(null, "localList");
			for(Mp3Info info : favList ) {
				serializer.startTag(null, "mp3");
				
				serializer.startTag(null, "id");
				serializer.text(info.getId());
				serializer.endTag(null, "id");
				
				serializer.startTag(null, "name");
				serializer.text(info.getName());
				serializer.endTag(null, "name");
				
				serializer.startTag(null, "duration");
				serializer.text(info.getDuration());
				serializer.endTag(null, "duration");
				
				serializer.startTag(null, "size");
				serializer.text(info.getSize());
				serializer.endTag(null, "size");
				
				serializer.startTag(null, "logo");
				serializer.text(info.getLogo());
				serializer.endTag(null, "logo");
				
				serializer.startTag(null, "path");
				serializer.text(info.getPath());
				serializer.endTag(null, "path");

				serializer.endTag(null, "mp3");
			}
			serializer.endTag(null, "localList");
			
			serializer.endTag(null, "root");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	
	/**
	 * Items are compared exactly against the comma list for the class: ("class2", "sub2-4") gives
	 * false, while ("class2", "sub2-5"), any class1 item and any unlisted class give true.
	 */
	public static boolean isAllowedResource(String classname, String itemName) {
		boolean rtn = true;
		if( restrictedResource.containsKey(classname)) {
			String str = restrictedResource.get(classname);
			if( !str.isEmpty()) {
				String[] arrTemp = str.split(",");
				for (int i=0; i<arrTemp.length; i++) {
					if( arrTemp[i].equals(itemName)) {
						rtn = false;
						break;
					}
				}
			}
		}
		return rtn;
	}
}
