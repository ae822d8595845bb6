/*
 * Form for editing the main and map server hosts and ports and the network access mode. Each text
 * field is filled from the value stored under its key, or from the AppConfig default when nothing
 * is stored. Save writes all five values back and returns to the home menu, while back returns
 * without saving. The values are only stored here; nothing in this form applies them to AppConfig.
 */
package unnamed;

import com.veltebex.isomap.Main;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {

	private Command saveCommand = null; //设置命令
	private Command backCommand = null; //返回命令
	private TextField mainHostField = null; //主服务器地址输入框
	private TextField mainPortField = null; //主服务器端口输入框
	private TextField mapHostField = null; //地图服务器地址输入框
	private TextField mapPortField = null; //地图服务器端口输入框
	private ChoiceGroup connModeGroup = null; //网络接入模式选择框

	public SettingsForm() {
		super("系统设置");

		// Any exception while building the items is swallowed, leaving the form with only the
		// items appended so far; the command listener is still set afterwards.
		try {
			String tempUrl = null;
			String tempPort = null;
			byte[] tempByte = null;

			//主服务器地址设置
			tempByte = MapRmsManager.getInstance().loadData("mainUrl");
			if (tempByte != null) {
				// Decoded with the platform default charset, which matches getBytes() in
				// commandAction but not the UTF-8 used by NetworkRequest.saveSetting.
				tempUrl = new String(tempByte);
			} else {
				tempUrl = AppConfig.defaultMainUrl;
			}
			// The maximum size is 23 characters; a longer stored value makes the TextField
			// constructor throw, and the catch then leaves the form partly built.
			mainHostField = new TextField("主服务器地址：",
					tempUrl, 23, TextField.ANY);
			this.append(this.mainHostField);

			//主服务器端口设置
			tempByte = MapRmsManager.getInstance().loadData("mainPort");
			if (tempByte != null) {
				tempPort = new String(tempByte);
			} else {
				tempPort = AppConfig.defaultMainPort;
			}
			mainPortField = new TextField("主服务器端口：",
					tempPort, 23, TextField.ANY);
			this.append(this.mainPortField);

			//地图服务器主机地址设置
			tempByte = MapRmsManager.getInstance().loadData("mapUrl");
			if (tempByte != null) {
				tempUrl = new String(tempByte);
			} else {
				tempUrl = AppConfig.defaultMapUrl;
			}
			mapHostField = new TextField("地图服务器地址：",
					tempUrl, 23, TextField.ANY);
			this.append(this.mapHostField);

			//地图服务器端口设置
			tempByte = MapRmsManager.getInstance().loadData("mapPort");
			if (tempByte != null) {
				tempPort = new String(tempByte);
			} else {
				tempPort = AppConfig.defaultMapPort;
			}
			mapPortField = new TextField("地图服务器端口：",
					tempPort, 23, TextField.ANY);
			this.append(this.mapPortField);

			// 网络接入模式选择框
			connModeGroup = new ChoiceGroup("网络接入模式", Choice.POPUP);
			connModeGroup.append("cmnet", null);
			connModeGroup.append("cmwap", null);

			// Index 0 is cmnet and 1 is cmwap. AppConfig.connMode must be 0 or 1, or the exception
			// skips the choice group and both commands.
			connModeGroup.setSelectedIndex(AppConfig.connMode, true);

			this.append(this.connModeGroup);

			//设置按钮
			saveCommand = new Command("设置", Command.OK, 1);
			this.addCommand(this.saveCommand);
			//返回按钮
			backCommand = new Command("回菜单", Command.BACK, 1);
			this.addCommand(this.backCommand);
		} catch (Exception e) {
		}

		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable screen) {

		if (command == saveCommand) {

			MapRmsManager.getInstance().saveData("mainUrl",
					mainHostField.getString().getBytes());
			MapRmsManager.getInstance().saveData("mainPort",
					mainPortField.getString().getBytes());
			MapRmsManager.getInstance().saveData("mapUrl",
					mapHostField.getString().getBytes());
			MapRmsManager.getInstance().saveData("mapPort",
					mapPortField.getString().getBytes());
			// The mode is stored as its index in text form, for example "1" for cmwap.
			MapRmsManager.getInstance().saveData("connMode",
					String.valueOf(connModeGroup.getSelectedIndex()).getBytes());

			Main.showHomeMenu(null);

			AppConfig.dialogManager.dialog.show("提示信息", "系统设置完成，下次启动后生效！",
					(byte) 0);
		} else if (command == backCommand) {

			Main.showHomeMenu(null);

		}
	}
}
