package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * 列表选择界面
 */
final class ChoiceList extends List {
    /**
     * 创建带列表项的选择列表
     *
     * @param choiceItem 列表选择项
     * @param title      标题
     * @param items      列表项数组
     */
    public ChoiceList(ListChoiceItem choiceItem, String title, String[] items) {
        // EXCLUSIVE allows exactly one selection, so the listener can read it through
        // getSelectedIndex.
        super(title, EXCLUSIVE);
        appendItems(items);
        // Both commands go to the listener set by the caller.
        addCommand(new Command("确定", Command.OK, 1));
        addCommand(new Command("取消", Command.BACK, 1));
    }

    /**
     * 在列表末尾添加列表项
     *
     * @param items 列表项数组
     */
    private void appendItems(String[] items) {
        // A null array leaves the list empty.
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            append(items[i], null);
        }
    }
}
