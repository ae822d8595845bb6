/*
 * Lets the user walk the device file system in a List showing folders and .jpg files, and place a
 * chosen photo on the map. commandAction handles navigation by rewriting path and refilling the
 * list through loadDirectory, while AppConfig.photoPath and photoIndex keep the position and the
 * menu commands save it. For a photo, openPhotoOnMap reads its metadata, decodes the embedded
 * image (platform decoder first, then BackBuffer calling back into setPixelSize and setPixel),
 * converts the GPS position and hands it to the shared MapCanvas. The stopped flag links the stop
 * command on the wait alert to that method.
 */
package unnamed;

import com.veltebex.isomap.Main;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class PhotoBrowser implements CommandListener {
	public String path = null;
	public String selectedName = null;
	private Command menuCommand = null;
	private Command mainMenuCommand = null;
	private Command backCommand = null;
	private Command stopCommand = null;
	private List fileList = null;
	/**
	 * First row of every directory listing; commandAction recognises it with endsWith, so choosing
	 * it goes up a level instead of opening an entry.
	 */
	private String parentDirLabel = "返回上一级目录";
	private static Image folderIcon = null;
	private static Image jpgIcon = null;
	static {
		// If loading fails the icons stay null; List.append accepts a null image, so rows then
		// show text only.
		try {
			folderIcon = Image.createImage("/folder.png");
			Image.createImage("/file.png");
			jpgIcon = Image.createImage("/jpg_normal.png");
			Image.createImage("/jpg_gps.png");
		} catch(Exception exception) {}
	}
	private MapParams mapParams = null;
	/**
	 * Raised by the stop command while openPhotoOnMap waits for the position conversion; that
	 * method reads it and resets it to false.
	 */
	private boolean stopped = false;

	public PhotoBrowser(MapParams params) {
		mapParams = params;
		fileList = new List("浏览照片", List.IMPLICIT);
		path = AppConfig.photoPath;
		menuCommand = new Command("回菜单", Command.EXIT, 1);
		mainMenuCommand = new Command("回菜单", Command.OK, 1);
		backCommand = new Command("后退", Command.EXIT, 1);
		stopCommand = new Command("停止", Command.BACK, 1);
		// With navigation history, offer both going back and returning to the menu; otherwise only
		// the menu command.
		if(!AppConfig.history.isEmpty()) {
			fileList.addCommand(backCommand);
			fileList.addCommand(mainMenuCommand);
		}
		else {
			fileList.addCommand(menuCommand);
		}
		fileList.setCommandListener(this);
		try {
			loadDirectory(path);
			// Restores the row chosen last time; an index outside the new list throws and the
			// empty catch leaves the list as loaded.
			fileList.setSelectedIndex(AppConfig.photoIndex, true);
		}
		catch(SecurityException exception) {
			fileList.append("没有权限访问文件夹系统", null);
		}
		catch(Exception exception1) {
		}
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if(cmd == List.SELECT_COMMAND) {
			try {
				AppConfig.photoIndex = fileList.getSelectedIndex();
				selectedName = fileList.getString(AppConfig.photoIndex);
				if(selectedName.endsWith(parentDirLabel)) {
					// Step back to the previous '/' to go up one directory; at the top, list the roots
					int i = path.length() - 2;
					char[] chars = path.toCharArray();
					while(i > 0) {
						if(chars[i] != '/') {
							i--;
						}
						else {
							break;
						}
					}
					// i reaches 0 only when no earlier '/' exists, as in "E:/", so the roots are
					// listed with an empty path and the next chosen root becomes the whole path.
					if(i != 0) {
						path = path.substring(0, i + 1);
						AppConfig.photoIndex = 0;
						loadDirectory(path);
					}
					else {
						path = "";
						Enumeration enumeration = FileSystemRegistry.listRoots();
						fileList.deleteAll();
						while(enumeration.hasMoreElements()) {
							String root = (String) enumeration.nextElement();
							fileList.append(root, folderIcon);
						}
					}
				} else {
					if(isDirectory(selectedName)) {
						path = path + selectedName;
						AppConfig.photoIndex = 0;
						loadDirectory(path);
					} else {
						// Any non-directory row here is a .jpg, since loadDirectory lists no other
						// files; it goes to a new DirectoryLoader thread together with this
						// browser.
						new DirectoryLoader(this).start();
					}
				}
			}
			catch(Exception exception) {
			}
		}
		else if(cmd == menuCommand || cmd == mainMenuCommand) {
			Main.showHomeMenu(null);
			try {
				// Stores the current directory under "photopath" as UTF-8 bytes; a failure appears
				// as an extra list row.
				MapRmsManager.getInstance().saveData("photopath", AppConfig.photoPath.getBytes("utf-8"));
			}
			catch(Exception exception1) {
				fileList.append(exception1.toString(), null);
			}
		}
		else if(cmd == backCommand) {
			CommandDispatcher.getInstance().goBack();
			try {
				MapRmsManager.getInstance().saveData("photopath", AppConfig.photoPath.getBytes("utf-8"));
			} catch (Exception e) {
				fileList.append(e.toString(), null);
			}
		}
		else if(cmd == stopCommand) {
			// Returns to the list, raises stopped and clears the network queue; openPhotoOnMap
			// sees the flag once the conversion returns and drops the photo.
			AppConfig.display.setCurrent(fileList);
			stopped = true;
			NetworkManager.getInstance().clearQueue();
		}
	}

	private void loadDirectory(String dir) {
		FileConnection fileconnection = null;
		try {
			// Recorded before opening, so photoPath follows the requested directory even when
			// listing fails.
			AppConfig.photoPath = dir;
			fileconnection = (FileConnection) Connector.open("file://localhost/" + dir);
			Enumeration enumeration = fileconnection.list();
			fileList.deleteAll();
			fileList.append(parentDirLabel, folderIcon);
			while(enumeration.hasMoreElements()) {
				String name = (String) enumeration.nextElement();
				if(isDirectory(name)) {
					fileList.append(name, folderIcon);
				}
				else {
					// A name without '.' gives lastIndexOf -1, so the whole name is compared;
					// "a.JPG" matches because case is ignored.
					String extension = name.substring(name.lastIndexOf('.') + 1);
					if (extension.equalsIgnoreCase("jpg")) {
						fileList.append(name, jpgIcon);
					}
				}
			}
		}
		catch (IOException ioe) {
			// An unreadable directory still gets the parent row, so the user can climb out of it.
			fileList.deleteAll();
			fileList.append(parentDirLabel, folderIcon);
		}
		catch (SecurityException exception3) {
			// Passed up so the constructor can show its no-permission row.
			throw exception3;
		}
		catch(Exception exception4) {
		}
		finally {
			if(fileconnection != null) {
				try {
					fileconnection.close();
				}
				catch(Exception exception5) {
				}
			}
		}
	}

	/**
	 * FileConnection.list marks subdirectories with a trailing '/', and that is all this tests.
	 */
	private static boolean isDirectory(String name) {
		int length = name.length();
		if(name.substring(length - 1, length).equals("/")) {
			return true;
		} else {
			return false;
		}
	}

	public final void showFileList() {
		AppConfig.display.setCurrent(fileList);
		AppConfig.state = 5;
	}

	/**
	 * Scratch state for the fallback decoder: setPixelSize allocates it, setPixel fills it, and
	 * decodeImage turns it into an Image and drops the array.
	 */
	private int[] pixels;
	private int imageWidth, imageHeight;

	private Image decodeImage(byte[] bytes) {
		if( bytes == null ) {
			return null;
		}

		Image image = null;
		ByteArrayInputStream inputstream = null;

		try {
			try {
				image = Image.createImage(bytes, 0, bytes.length);
			} catch (IllegalArgumentException undecodable) {
				// the platform cannot decode it: Image.createImage throws rather than returning null
			}

			// Fall back to the own decoder, which fills pixels through setPixelSize/setPixel
			if( image == null ) {
				inputstream = new ByteArrayInputStream(bytes);
				BackBuffer decoder = new BackBuffer();
				decoder.decode(inputstream, this);

				// Built without alpha from the buffer the decoder filled through the two
				// callbacks.
				image = Image.createRGBImage(pixels, imageWidth, imageHeight, false);
				pixels = null;
			}
		} catch(Exception e) {
			throw e;
		}
		finally {
			if(inputstream != null) {
				try {
					inputstream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	public final void setPixelSize(int wi, int hi) {
		imageWidth = wi;
		imageHeight = hi;
		pixels = new int[wi * hi];
	}

	public final void setPixel(int x, int y, int color) {
		// Row-major index: with width 4, pixel (1, 2) lands at 1 + 2 * 4 = 9.
		pixels[x + y * imageWidth] = color;
	}

	/**
	 * Opens and parses the file again and answers true as soon as any metadata directory is a
	 * GpsSection; any failure while opening or parsing counts as no GPS.
	 */
	private static boolean hasGpsData(String dir, String file) {
		FileConnection fc = null;
		InputStream in = null;
		try {
			fc = (FileConnection) Connector.open("file://localhost/" + dir + file);
			in = fc.openInputStream();
			MapPoint photo = new MapPoint();
			photo.name = dir;
			DirectoryRegistry metadata = DataLoader.load(in);
			for (int j = 0; j < metadata.directoryList.size(); j++) {
				Directory section = (Directory) metadata.directoryList.elementAt(j);
				if (section instanceof GpsSection) {
					return true;
				}
			}
		}
		catch(Exception exception) {
			return false;
		}
		finally {
			if(fc != null) {
				try {
					fc.close();
				}
				catch(Exception exception1) {
					exception1.printStackTrace();
				}
			}
			if(in != null) {
				try {
					in.close();
				}
				catch(Exception exception2) {
					exception2.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Runs the whole path from a photo file to the map screen, switching the display to an alert
	 * or the map canvas depending on the outcome.
	 */
	static void openPhotoOnMap(PhotoBrowser browser, String dir, String file) {
		FileConnection fc = null;
		InputStream in = null;
		String path = dir + file;
		try {
			fc = (FileConnection) Connector.open("file://localhost/" + path);
			in = fc.openInputStream();
			MapPoint photo = new MapPoint();
			photo.name = dir;
			DirectoryRegistry metadata = DataLoader.load(in);

			for (int j = 0; j < metadata.directoryList.size(); j++) {
				Directory section = (Directory) metadata.directoryList.elementAt(j);

				// Decodes the embedded image and keeps both the full bitmap and a scaled icon on
				// the map point.
				if (section instanceof ImageSection) {
					for (int n = 0; n < section.entries().size(); n++) {
						Tag entry = (Tag) section.entries().elementAt(n);
						// Tag 0xf001 carries the embedded image
						if (entry.tagType == ImageSection.TAG_THUMBNAIL_DATA) {
							Image bitmap = browser.decodeImage(((ImageSection) section).getImageBytes());
							Image icon = ImageUtil.scale(bitmap, 1, 3);
							photo.image = bitmap;
							photo.icon = icon;
						}
					}
				}
				else if (section instanceof GpsSection) {
					for (int n = 0; n < section.entries().size(); n++) {
						Tag entry = (Tag) section.entries().elementAt(n);
						if (entry.tagType == GpsSection.TAG_LONGITUDE) {
							// Coordinates must be plain integers; any other description throws
							// NumberFormatException, which the final catch swallows, so nothing
							// further is shown.
							photo.longitude = Integer.parseInt(entry.getDescription());
						} else {
							if (entry.tagType == GpsSection.TAG_LATITUDE) {
								photo.latitude = Integer.parseInt(entry.getDescription());
							}
						}
					}
				}
			}

			// The file is read a second time for this test; without a GpsSection only the warning
			// appears and nothing else changes.
			if(hasGpsData(dir, file) == false) {
				Alert alert = new Alert("提示信息");
				alert.setType(AlertType.WARNING);
				alert.setString("非GPS照片，不能在地图上显示，请重新选择！");
				AppConfig.display.setCurrent(alert);
				return;
			}
			Alert waitAlert = new Alert("提示信息");
			waitAlert.setType(AlertType.INFO);
			waitAlert.setString("请稍后...");
			waitAlert.setTimeout(Alert.FOREVER);
			try {
				waitAlert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
			} catch (IllegalArgumentException refused) {
				// MicroEmulator refuses every Gauge as an indicator (it checks a preferred size its Gauge keeps at 0): no spinner there
			}
			waitAlert.addCommand(browser.stopCommand);
			waitAlert.setCommandListener(browser);
			// The wait alert never times out, so it stays until a later setCurrent replaces it or
			// the stop command is chosen.
			AppConfig.display.setCurrent(waitAlert);

			// A null result means no converted position came back.
			int[] result = Projection.getInstance().applyOffset(new int[] {photo.longitude, photo.latitude});

			// The retry alert returns to the file list when dismissed.
			if((result == null) && (browser.stopped == false)) {
				Alert retryAlert = new Alert("提示信息");
				retryAlert.setType(AlertType.INFO);
				retryAlert.setString("GPRS信号弱，请稍后再试！");
				AppConfig.display.setCurrent(retryAlert, browser.fileList);
				return;
			}

			// After a stop the flag is reset for the next photo and any result that arrived is
			// ignored.
			if(browser.stopped == true) {
				browser.stopped = false;
				return;
			}
			photo.longitude = result[0];
			photo.latitude = result[1];
			HtmlRenderer.getInstance().setHistoryEnabled(true);
			HtmlRenderer.getInstance().startMapPage();

			if(browser.mapParams == null) {
				browser.mapParams = new MapParams();
				// Both sides are 80 larger than the visible area: on a 240x320 screen with bars of
				// 30 and 20, height is 320 - 30 - 20 + 80 = 350 and width 320.
				browser.mapParams.height = AppConfig.screenHeight - AppConfig.bottomBarHeight - AppConfig.topBarHeight + 80;
				browser.mapParams.width = AppConfig.screenWidth + 80;
			}
			browser.mapParams.photo = photo;
			GeoPoint center = new GeoPoint();
			center.x = photo.longitude;
			center.y = photo.latitude;
			browser.mapParams.center = center;
			browser.mapParams.zoom = 1;
			browser.mapParams.restoreView = false;
			MapCanvas canvas = null;
			// The map canvas is shared across the application: the first photo creates it and
			// loads its browser, later ones only swap in these parameters.
			if(null == AppState.mapCanvas) {
				canvas = AppState.mapCanvas = new MapCanvas(browser.mapParams);
				canvas.loadMapBrowser();
			} else {
				canvas = AppState.mapCanvas;
				canvas.params = browser.mapParams;
			}
			AppConfig.state = 3;
			canvas.start();
			AppConfig.display.setCurrent(canvas);
			Main.releaseScreens();
		} catch(IOException ioexception) {
			// An unreadable or missing photo shows an error over the list, and the directory is
			// reloaded in case its contents changed.
			Alert notFoundAlert = new Alert("提示信息");
			notFoundAlert.setType(AlertType.ERROR);
			notFoundAlert.setString("系统无法找到您所指定的照片！");
			AppConfig.display.setCurrent(notFoundAlert, browser.fileList);
			try {
				browser.loadDirectory(browser.path);
			}
			catch(Exception exception) {}
		} catch(Exception exception01) {
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(fc != null) {
				try {
					fc.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
