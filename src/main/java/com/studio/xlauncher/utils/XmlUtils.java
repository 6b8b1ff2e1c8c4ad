/*
 * Reads and edits XML configuration through the W3C DOM parser. getTasks turns the task list file
 * under Constant.XML_DIR into RunTask objects, each with its Show content. composeInsuranceTask
 * and composeBirthdayTask edit the task with a fixed id in that same file and write the whole
 * document back as UTF-8. getKeys and parseWeathers parse bundled assets into MatchKey entries and
 * into Weather entries with time-ranged image lists. Every method catches any exception and prints
 * its stack trace, so a malformed file gives a partial or empty list, or leaves the file
 * unwritten, and nothing is thrown.
 */
package com.studio.xlauncher.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.Constant;
import com.studio.xlauncher.entity.MatchKey;
import com.studio.xlauncher.entity.RunTask;
import com.studio.xlauncher.entity.Show;
import com.studio.xlauncher.entity.TimeImage;
import com.studio.xlauncher.entity.Weather;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
	private static final String tag = "XmlUtils";

	/**
	 * Returns an empty list when the file is missing. Otherwise it builds one RunTask per timetask
	 * element in document order. getElementsByTagName searches all descendants, so each lookup
	 * takes the first matching element at any depth. An absent id, name, maxcount, time_loop_type
	 * or priority leaves the RunTask default. A present but empty one makes getFirstChild return
	 * null, and the resulting NullPointerException ends parsing; the tasks already added are still
	 * returned.
	 */
	public static List<RunTask> getTasks() {
		List<RunTask> list = new ArrayList<RunTask>();
		try {
			File file = new File(Constant.XML_DIR, "tasklist.xml");
			Log.i(tag, "file.exist=" + file.exists());
			if (!file.exists()) {
				return list;
			}
			FileInputStream s = new FileInputStream(file);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(s);
			Element root = document.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("timetask");
			int length = nodes.getLength();
			for (int i = 0; i < length; i++) {
				RunTask t = new RunTask();
				Element taskEle = (Element) nodes.item(i);
				Element idEle = (Element) taskEle.getElementsByTagName("id")
						.item(0);
				if (idEle != null) {
					// Non-numeric text throws NumberFormatException, which the outer catch handles
					// like any other parse failure.
					long id = Long.valueOf(idEle.getFirstChild().getNodeValue());
					t.setId(id);
				}
				Element nameEle = (Element) taskEle.getElementsByTagName("name")
						.item(0);
				if (nameEle != null) {
					String name = nameEle.getFirstChild().getNodeValue();
					t.setName(name);
				}
				Element maxcountEle = (Element) taskEle.getElementsByTagName(
						"maxcount").item(0);
				if (maxcountEle != null) {
					int maxcount = Integer.valueOf(maxcountEle.getFirstChild()
							.getNodeValue());
					t.setMaxcount(maxcount);
				}
				Element typeEle = (Element) taskEle.getElementsByTagName(
						"time_loop_type").item(0);
				if (typeEle != null) {
					int type = Integer.valueOf(typeEle.getFirstChild()
							.getNodeValue());
					t.setTime_loop_type(type);
				}
				Element priorityEle = (Element) taskEle.getElementsByTagName(
						"priority").item(0);
				if (priorityEle != null) {
					int priority = Integer.valueOf(priorityEle.getFirstChild()
							.getNodeValue());
					t.setPriority(priority);
				}
				// begin and end are optional and tolerate an empty element: only when a text child
				// exists is it parsed with DateUtils.parseTime; otherwise the task keeps its
				// default time.
				NodeList beginNodes = taskEle.getElementsByTagName("begin");
				if (beginNodes != null && beginNodes.getLength() > 0) {
					Element beginNode = (Element) beginNodes.item(0);
					if (beginNode != null) {
						Node childNode = beginNode.getFirstChild();
						if (childNode != null) {
							String beginTime = childNode.getNodeValue();
							long begin = DateUtils.parseTime(beginTime);
							t.setBegin(begin);
						}
					}
				}
				NodeList endNodes = taskEle.getElementsByTagName("end");
				if (endNodes != null && endNodes.getLength() > 0) {
					Element endNode = (Element) endNodes.item(0);
					Node childNode = endNode.getFirstChild();
					if (childNode != null) {
						String endTime = childNode.getNodeValue();
						long end = DateUtils.parseTime(endTime);
						t.setEnd(end);
					}
				}
				// A task must contain a show element. If it has none, the imgs lookup on the null
				// showEle throws and parsing of this and later tasks stops.
				Show show = new Show();
				Element showEle = (Element) taskEle
						.getElementsByTagName("show").item(0);
				// type is searched under the whole task rather than under show, so the first type
				// element anywhere in the task sets the show type.
				Element typeShow = (Element) taskEle
						.getElementsByTagName("type").item(0);
				if (typeShow != null) {
					int type = Integer.valueOf(typeShow.getFirstChild()
							.getNodeValue());
					show.setType(type);
				}
				Element imgsEle = (Element) showEle.getElementsByTagName(
						"imgs").item(0);
				if (imgsEle != null) {
					NodeList imgNodes = imgsEle.getElementsByTagName("img");
					List<String> imgList = new ArrayList<String>();
					int imgLength = imgNodes.getLength();
					for (int j = 0; j < imgLength; j++) {
						Element imgNode = (Element) imgNodes.item(j);
						if (imgNode.getFirstChild() != null) {
							String imageName = imgNode.getFirstChild()
									.getNodeValue();
							Log.i(tag, "img=" + imageName);
							// No separator is inserted: "a.png" becomes Constant.XML_DIR followed
							// directly by "a.png".
							imageName = Constant.XML_DIR + imageName;
							imgList.add(imageName);
						}
					}
					show.setImgs(imgList);
				}
				Element textEle = (Element) showEle.getElementsByTagName(
						"texts").item(0);
				if (textEle != null) {
					NodeList textNodes = textEle
							.getElementsByTagName("content");
					List<String> textList = new ArrayList<String>();
					int textLength = textNodes.getLength();
					for (int k = 0; k < textLength; k++) {
						Element nameNode = (Element) textNodes.item(k);
						Node node = nameNode.getFirstChild();
						if (node != null) {
							String text = node.getNodeValue();
							textList.add(text);
						}
					}
					show.setTexts(textList);
				}
				t.setShow(show);
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Rewrites the task whose id is 2. Its content texts become exactly two entries, temperature
	 * then status. begin is set category+1 days before currentTime and end is set to currentTime.
	 * The file is written back even when no task has id 2. Every task checked before the match
	 * must have an id element with text, or the lookup throws and nothing is written.
	 */
	public static void composeInsuranceTask(long currentTime,
			String temperature, String status, int category) {
		try {
			File file = new File(Constant.XML_DIR, "tasklist.xml");
			Log.i(tag, "file.exist=" + file.exists());
			if (!file.exists()) {
				return;
			}
			FileInputStream s = new FileInputStream(file);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(s);
			Element root = document.getDocumentElement();
			NodeList taskNodes = root.getElementsByTagName("timetask");
			for (int i = 0; i < taskNodes.getLength(); i++) {
				Element taskEle = (Element) taskNodes.item(i);
				long id = Long.valueOf(((Element) taskEle.getElementsByTagName(
						"id").item(0)).getFirstChild().getNodeValue());
				Log.i(tag, "composeInsuranceTask-id=" + id);
				if (id == 2) {
					Element showEle = (Element) taskEle.getElementsByTagName(
							"show").item(0);
					Element textEle = (Element) showEle.getElementsByTagName(
							"texts").item(0);
					// Without a texts element the text update is skipped, but the times are still
					// changed.
					if (textEle != null) {
						NodeList oldNodes = textEle
								.getElementsByTagName("content");
						// the node list is live, so remove from the end
						for (int j = oldNodes.getLength() - 1; j >= 0; j--) {
							Element contentEle = (Element) oldNodes.item(j);
							textEle.removeChild(contentEle);
						}
						Element content1 = document.createElement("content");
						content1.setTextContent(temperature);
						textEle.appendChild(content1);
						Element content2 = document.createElement("content");
						content2.setTextContent(status);
						textEle.appendChild(content2);
					}
					Element beginNode = (Element) taskEle.getElementsByTagName(
							"begin").item(0);
					Element endNode = (Element) taskEle.getElementsByTagName(
							"end").item(0);
					// SimpleDateFormat uses the default locale and time zone. The
					// minute-resolution pattern drops seconds and milliseconds from the stored
					// times.
					final DateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					// The 24L literal makes the product long before multiplying. Example: category
					// 0 puts begin 86,400,000 ms (one day) before currentTime; category 2 puts it
					// three days earlier.
					long begin = currentTime - (category + 1) * 24L * 3600L * 1000L;
					// If the task lacks a begin or end element, this dereference throws, and the
					// catch skips writing the file.
					beginNode.setTextContent(format.format(new Date(begin)));
					endNode.setTextContent(format.format(new Date(currentTime)));
					// Only the first task with the matching id is changed.
					break;
				}
			}
			// Opening the FileOutputStream truncates the file, and the transformer then serializes
			// the whole modified DOM into it.
			final Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			FileOutputStream out = new FileOutputStream(file);
			transformer.transform(new DOMSource(document), new StreamResult(out));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same read, edit and write cycle as composeInsuranceTask, but for the task with id 1. Only
	 * its time window is changed: begin is set to currentTime and end to exactly one day later.
	 */
	public static void composeBirthdayTask(long currentTime) {
		try {
			File file = new File(Constant.XML_DIR, "tasklist.xml");
			Log.i(tag, "file.exist=" + file.exists());
			if (!file.exists()) {
				return;
			}
			FileInputStream s = new FileInputStream(file);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(s);
			Element root = document.getDocumentElement();
			NodeList taskNodes = root.getElementsByTagName("timetask");
			for (int i = 0; i < taskNodes.getLength(); i++) {
				Element taskEle = (Element) taskNodes.item(i);
				long id = Long.valueOf(((Element) taskEle.getElementsByTagName(
						"id").item(0)).getFirstChild().getNodeValue());
				Log.i(tag, "composeInsuranceTask-id=" + id);
				if (id == 1) {
					Element beginNode = (Element) taskEle.getElementsByTagName(
							"begin").item(0);
					Element endNode = (Element) taskEle.getElementsByTagName(
							"end").item(0);
					final DateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					beginNode.setTextContent(format.format(new Date(
							currentTime)));
					// 24 * 3600 * 1000 = 86,400,000 fits in an int, so the int product is safe
					// before it is widened and added to the long currentTime.
					endNode.setTextContent(format.format(new Date(currentTime
							+ 24 * 3600 * 1000)));
					break;
				}
			}
			final Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			FileOutputStream out = new FileOutputStream(file);
			transformer.transform(new DOMSource(document), new StreamResult(out));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String TAG_4S_NAME = "{%4S_NAME%}";

	/**
	 * Reads app_keys_config.xml from the app assets and builds one MatchKey per keys element.
	 * getAttribute returns an empty string for a missing attribute. icon and name are therefore
	 * always set, possibly empty. packageName and className are set only when non-empty, so
	 * otherwise the MatchKey keeps its defaults.
	 */
	public static List<MatchKey> getKeys(Context c) {
		List<MatchKey> list = new LinkedList<MatchKey>();
		try {
			InputStream in = c.getAssets().open("app_keys_config.xml");
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(in);
			Element root = document.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("keys");
			for (int i = 0; i < nodes.getLength(); i++) {
				MatchKey mk = new MatchKey();
				List<String> keyList = new LinkedList<String>();
				Element kEle = (Element) nodes.item(i);
				String icon = kEle.getAttribute("icon");
				String name = kEle.getAttribute("name");
				String packageName = kEle.getAttribute("packageName");
				String className = kEle.getAttribute("className");
				String isCanEdit = kEle.getAttribute("isCanEdit");
				mk.setIconName(icon);
				mk.setDisplayName(name);
				if (!TextUtils.isEmpty(packageName)) {
					mk.setPackageName(packageName);
				}
				if (!TextUtils.isEmpty(className)) {
					mk.setClassName(className);
				}
				// Every item descendant contributes its text as a match key, in document order. An
				// empty item element throws on getFirstChild and ends parsing, keeping the entries
				// already built.
				NodeList keyNodes = kEle.getElementsByTagName("item");
				for (int j = 0; j < keyNodes.getLength(); j++) {
					Element key = (Element) keyNodes.item(j);
					String keyString = key.getFirstChild().getNodeValue();
					keyList.add(keyString);
				}
				mk.setKeys(keyList);
				// A missing or empty isCanEdit means editable. Otherwise only the exact string
				// "true" enables editing, because equals is case-sensitive, so "TRUE" or "yes"
				// give false.
				if (TextUtils.isEmpty(isCanEdit)) {
					mk.setCanEdit(true);
				} else {
					if (isCanEdit.equals("true")) {
						mk.setCanEdit(true);
					} else {
						mk.setCanEdit(false);
					}
				}
				list.add(mk);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses weather/weather_bg.xml from the assets into one Weather per weather element. Each has
	 * a numeric id and a list of TimeImage ranges with their image names.
	 */
	public static ArrayList<Weather> parseWeathers(Context c) {
		ArrayList<Weather> weatherList = new ArrayList<Weather>();
		try {
			InputStream in = c.getAssets().open("weather/weather_bg.xml");
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(in);
			Element rootElement = document.getDocumentElement();
			NodeList weatherNodes = rootElement
					.getElementsByTagName("weather");
			int length = weatherNodes.getLength();
			for (int j = 0; j < length; j++) {
				Weather w = new Weather();
				Element weatherNode = (Element) weatherNodes.item(j);
				// The id attribute must be an integer. A missing id yields an empty string, and
				// Integer.valueOf throws on it, stopping all further parsing.
				int id = Integer.valueOf(weatherNode.getAttribute("id"));
				String name = weatherNode.getAttribute("name");
				w.setId(id);
				w.setName(name);
				NodeList timeImageNodes = weatherNode
						.getElementsByTagName("time-image");
				ArrayList<TimeImage> timeImageList = new ArrayList<TimeImage>();
				Log.i(tag, "timeImageList.length=" + timeImageNodes.getLength());
				for (int k = 0; k < timeImageNodes.getLength(); k++) {
					TimeImage ti = new TimeImage();
					Element timeImageNode = (Element) timeImageNodes.item(k);
					String beginStr = timeImageNode.getAttribute("begin");
					Log.i(tag, "beginStr=" + beginStr);
					// begin and end are parsed as plain integers with no range check, and nothing
					// here requires begin to be below end.
					int begin = Integer.valueOf(beginStr);
					int end = Integer.valueOf(timeImageNode.getAttribute("end"));
					ti.setBegin(begin);
					ti.setEnd(end);
					ArrayList<String> images = new ArrayList<String>();
					NodeList imageNodes = timeImageNode
							.getElementsByTagName("image");
					// The image names are kept as written, with no directory prefix, unlike the
					// task images in getTasks.
					for (int l = 0; l < imageNodes.getLength(); l++) {
						String imageName = imageNodes.item(l).getFirstChild()
								.getNodeValue();
						images.add(imageName);
					}
					ti.setImages(images);
					timeImageList.add(ti);
				}
				w.setTimeImages(timeImageList);
				weatherList.add(w);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weatherList;
	}

}
