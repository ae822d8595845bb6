/*
 * Parses a homepage XML description of plugins into parallel lists and builds the DialogManager
 * screen and its option menu from them. load decodes the bytes, gives them to the shared pull
 * parser and calls render. The start-tag, text and end-tag callbacks below fill instance fields,
 * and each closing plugin tag appends the current title, host, href and icons to the lists. load
 * then hands the lists and the about and help settings to a new DialogManager, sizes its layout
 * from the first icon and publishes it through AppConfig.dialogManager. Parse state lives in
 * fields of the one shared instance and is rebuilt by each load call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ConfigHandler extends TagHandler {
   private static ConfigHandler instance = null;
   private DialogManager page = null;
   /**
    * These hold values from the latest plugin, go, img and title elements and are not reset
    * between plugins, so a plugin that lacks one of them keeps the previous plugin's value.
    */
   private String pluginHost = "";
   private String goHref = "";
   private String uncheckedImage = "";
   private String checkedImage = "";
   private String title = "";
   /**
    * Parallel lists with one entry per closed plugin element; an icon entry is either an Image or,
    * while its download is pending, the path String, which is why load tests the first icon with
    * instanceof.
    */
   private Vector pluginIcons = null;
   private Vector checkedIcons = null;
   private Vector pluginHosts = null;
   private Vector goHrefs = null;
   private Vector pluginTitles = null;
   private String aboutHost = "";
   /**
    * These labels are kept unless the about or help element supplies a name attribute.
    */
   private String aboutName = "关于";
   private String aboutUrl = "";
   private String helpHost = "";
   private String helpName = "帮助";
   private String helpUrl = "";

   /**
    * The parser is created once and reused; each load only gives it new input.
    */
   private ConfigHandler() {
      super.parser = new KXmlParser();
   }

   /**
    * Synchronized so that concurrent first calls cannot create two instances.
    */
   public static synchronized ConfigHandler getInstance() {
      if (instance == null) {
         instance = new ConfigHandler();
      }

      return instance;
   }

   /**
    * Stays null until a load gets as far as creating the page.
    */
   public final Canvas getCanvas() {
      return this.page;
   }

   public final void load(byte[] data) {
      try {
         // A decoding failure is ignored, and the bytes are then parsed as they arrived.
         data = DataCodec.decode(data);
      } catch (Exception e) {
      }

      try {
         // The lists must exist before parsing because handleEndTag appends to them; otherwise
         // each append throws and its catch swallows it.
         this.pluginIcons = new Vector();
         this.checkedIcons = new Vector();
         this.pluginHosts = new Vector();
         this.goHrefs = new Vector();
         this.pluginTitles = new Vector();
         super.parser.setInput(new ByteArrayInputStream(data), "utf-8");
         // render is inherited; the tag callbacks below never use their canvas argument, so null
         // is passed.
         this.render(null);
         // The page receives the lists themselves, not copies, so dropping this handler's
         // references later leaves the page's data intact.
         this.page = new DialogManager();
         DialogManager dialog = this.page;
         Vector list = this.pluginTitles;
         dialog.pluginTitles = list;
         dialog = this.page;
         list = this.pluginHosts;
         dialog.pluginHosts = list;
         dialog = this.page;
         list = this.goHrefs;
         dialog.goHrefs = list;
         dialog = this.page;
         list = this.pluginIcons;
         dialog.pluginIcons = list;
         dialog = this.page;
         list = this.checkedIcons;
         dialog.checkedIcons = list;
         dialog = this.page;
         String text = this.aboutName;
         dialog.aboutName = text;
         dialog = this.page;
         text = this.helpName;
         dialog.helpName = text;
         dialog = this.page;
         text = this.aboutUrl;
         dialog.aboutUrl = text;
         dialog = this.page;
         text = this.helpUrl;
         dialog.helpUrl = text;
         dialog = this.page;
         // layout is derived from the size of the first plugin icon; one still being downloaded counts as 48 x 48, the size of the suite's icons
         Object firstIcon = dialog.pluginIcons.elementAt(0);
         dialog.imageWidth = firstIcon instanceof Image ? ((Image)firstIcon).getWidth() : 48;
         dialog.imageHeight = firstIcon instanceof Image ? ((Image)firstIcon).getHeight() : 48;
         // Leaves room for three icon rows above the bottom bar: with screenHeight 320, icon
         // height 48, bar 30 and margin 4, menuTop is 320 - 144 - 30 - 4 = 142.
         dialog.menuTop = AppConfig.screenHeight - dialog.imageHeight * 3 - AppConfig.bottomBarHeight - AppConfig.margin;
         dialog.menuLeft = AppConfig.margin + 1;
         // Rearranged, this always equals three icon heights; with the numbers above, 320 - 4 - 30
         // - 142 = 144.
         dialog.menuWidth = AppConfig.screenHeight - AppConfig.margin - AppConfig.bottomBarHeight - dialog.menuTop;
         dialog.menuBottom = dialog.menuY + dialog.imageHeight;
         // The count follows the title list, which gains an entry for every closed plugin element
         // even when that plugin's icon lookup fails.
         dialog.itemCount = dialog.pluginTitles.size();
         // Only the help and about entries take their targets from the parsed document, prefixed
         // with http::; the other targets are literals.
         FormItem menuItem = WidgetFactory.getInstance().createBlankItem();
         FormData selectItem = new FormData("选择", 3, 1, 1, "inner::module entry", "");
         ((BlankItem)menuItem).addItem(selectItem);
         FormData cityItem = new FormData("城市设定", 3, 1, 1, "http::/servlet/ProvList");
         cityItem.setParamName("cityPostUrl");
         cityItem.setParamValue(AppConfig.defaultCityUrl);
         ((BlankItem)menuItem).addItem(cityItem);
         FormData updateItem = new FormData("在线更新", 3, 1, 1, "http::/servlet/Update");
         updateItem.setParamName("vendor");
         updateItem.setParamValue("Sony-Ericsson");
         updateItem.setParamName("name");
         updateItem.setParamValue("C702c");
         updateItem.setParamName("ver");
         updateItem.setParamValue("1.0.3");
         ((BlankItem)menuItem).addItem(updateItem);
         FormData setupItem = new FormData("系统设置", 3, 1, 1, "inner::system setup");
         ((BlankItem)menuItem).addItem(setupItem);
         FormData helpItem = new FormData(dialog.helpName, 3, 1, 1, "http::" + dialog.helpUrl, "GET");
         ((BlankItem)menuItem).addItem(helpItem);
         FormData aboutItem = new FormData(dialog.aboutName, 3, 1, 1, "http::" + dialog.aboutUrl, "GET");
         ((BlankItem)menuItem).addItem(aboutItem);
         FormData exitItem = new FormData("退出系统", 1, 1, 1, "inner::display dialog|type:1|msg:您确定要退出示例应用手机版吗？");
         ((BlankItem)menuItem).addItem(exitItem);
         BlankItem menu = (BlankItem)menuItem;
         dialog.menu = menu;
         // The stop entry is stored on both the dialog and the menu rather than added to the
         // menu's item list.
         dialog.stopItem = new FormData("停止", 1, 1, 1, "inner::stop service");
         menu = dialog.menu;
         FormData stopItem = dialog.stopItem;
         menu.stopItem = stopItem;
         WidgetFactory.getInstance();
         IconItem iconItem = (IconItem)WidgetFactory.createIconItem(null, null);
         dialog.iconItem = iconItem;
         // Only a load that got through every step above publishes its page here.
         AppConfig.dialogManager = this.page;
         // The handler drops its references while the page keeps the lists; handleEndTag cannot
         // append again until another load creates new ones.
         this.pluginTitles = null;
         this.pluginHosts = null;
         this.checkedIcons = null;
         this.pluginIcons = null;
         this.goHrefs = null;
      } catch (XmlPullParserException e) {
      } catch (IOException e) {
      } catch (Exception e) {
      }
   }

   /**
    * Only the plugin element matters here; title, host and href are appended first, so those lists
    * grow even if icon lookup fails below.
    */
   protected final void handleEndTag(String tag) {
      if (tag.equalsIgnoreCase("plugin")) {
         try {
            this.pluginTitles.addElement(this.title);
            this.pluginHosts.addElement(this.pluginHost);
            this.goHrefs.addElement(this.goHref);
         } catch (Exception e) {
         }

         // icons come from the cache, then local storage; otherwise the path is kept and a download is queued
         try {
            // The cache is keyed by the path tail (for example /a.png for icons/a.png), while
            // local storage and the download request use the full path.
            Image cached = (Image)AppConfig.imageCache.get(pathTail(this.uncheckedImage));
            if (cached == null) {
               byte[] bytes;
               if ((bytes = MapRmsManager.getInstance().loadData(this.uncheckedImage)) != null) {
                  Image image = Image.createImage(bytes, 0, bytes.length);
                  this.pluginIcons.addElement(image);
               } else {
                  this.pluginIcons.addElement(this.uncheckedImage);
                  ImageRequest request = new ImageRequest(AppConfig.iconBasePath, this.uncheckedImage);
                  NetworkManager.getInstance().enqueue(request);
               }
            } else {
               this.pluginIcons.addElement(cached);
            }
         } catch (Exception e) {
         }

         try {
            // The checked icon follows the same lookup; the early returns just end the method,
            // since nothing follows this block.
            Image cached = (Image)AppConfig.imageCache.get(pathTail(this.checkedImage));
            if (cached == null) {
               byte[] bytes;
               if ((bytes = MapRmsManager.getInstance().loadData(this.checkedImage)) == null) {
                  this.checkedIcons.addElement(this.checkedImage);
                  ImageRequest request = new ImageRequest(AppConfig.iconBasePath, this.checkedImage);
                  NetworkManager.getInstance().enqueue(request);
                  return;
               }

               Image image = Image.createImage(bytes, 0, bytes.length);
               this.checkedIcons.addElement(image);
               return;
            }

            this.checkedIcons.addElement(cached);
         } catch (Exception e) {
         }
      }

   }

   /**
    * Tag names match case-insensitively; when a required attribute is missing the method returns
    * early and the field keeps its previous value.
    */
   protected final void handleStartTag(Canvas canvas, String tag, Hashtable attributes) {
      // A homepage element is only checked for a version attribute; nothing is stored.
      if (tag.equalsIgnoreCase("homepage")) {
         Object version;
         if ((version = attributes.get("version")) == null) {
            return;
         }
      } else if (tag.equalsIgnoreCase("plugin")) {
         // A plugin needs both id and host, but only host is kept.
         Object id;
         if ((id = attributes.get("id")) == null) {
            return;
         }

         Object host;
         if ((host = attributes.get("host")) == null) {
            return;
         }

         this.pluginHost = (String)host;
         attributes.get("focus");
      } else if (tag.equalsIgnoreCase("go")) {
         Object href;
         if ((href = attributes.get("href")) == null) {
            return;
         }

         this.goHref = (String)href;
      } else {
         if (tag.equalsIgnoreCase("img")) {
            Object typeValue;
            if ((typeValue = attributes.get("type")) == null) {
               return;
            }

            String type = (String)typeValue;
            String src = "";
            Object srcValue;
            if ((srcValue = attributes.get("src")) != null) {
               src = (String)srcValue;
            }

            // type is trimmed and compared case-insensitively; other types are ignored, and a
            // missing src stores an empty string.
            if (!type.trim().equalsIgnoreCase("unchecked")) {
               if (type.trim().equalsIgnoreCase("checked")) {
                  this.checkedImage = src;
               }

               return;
            }

            this.uncheckedImage = src;
         } else {
            if (tag.equalsIgnoreCase("about")) {
               Object host;
               if ((host = attributes.get("host")) != null) {
                  this.aboutHost = (String)host;
               }

               Object name;
               if ((name = attributes.get("name")) != null) {
                  this.aboutName = (String)name;
               }

               Object url;
               // Each about attribute is optional; an absent one keeps the earlier value or the
               // default.
               if ((url = attributes.get("url")) == null) {
                  return;
               }

               this.aboutUrl = (String)url;
               return;
            }

            if (tag.equalsIgnoreCase("help")) {
               Object host;
               if ((host = attributes.get("host")) != null) {
                  this.helpHost = (String)host;
               }

               Object name;
               if ((name = attributes.get("name")) != null) {
                  this.helpName = (String)name;
               }

               // Unlike about, url is assigned even when absent, so helpUrl becomes null in that
               // case.
               this.helpUrl = (String)attributes.get("url");
               return;
            }
         }
      }

   }

   /**
    * Only the text of a title element is kept, and the name is matched case-sensitively, unlike
    * the tag callbacks.
    */
   protected final void handleTagText(Canvas canvas, String name, String value) {
      if (name.equals("title")) {
         this.title = value;
         return;
      }
   }

   /**
    * The result keeps the leading slash: icons/a.png gives /a.png. A path with no slash makes
    * lastIndexOf return -1 and substring throw, which the callers' catch blocks absorb.
    */
   private static String pathTail(String path) {
      return path.substring(path.lastIndexOf(47));
   }
}
