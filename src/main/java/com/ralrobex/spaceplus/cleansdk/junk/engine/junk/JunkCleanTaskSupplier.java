/*
 * Turns queued clean items into JunkCleanTask objects one at a time and forwards task messages to
 * the engine's handler. nextTask polls the given queue until it finds an SD card rubbish item that
 * the sign filter rejects, then builds a task from it. Along the way it may copy image media id
 * lists onto the engine. dispatchMessage renumbers messages 1 to 4 as engine handler messages 68
 * to 71.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.junk;

import com.ralrobex.spaceplus.cleansdk.R;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskSource;
import com.ralrobex.spaceplus.cleansdk.junk.engine.JunkSignFilter;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.BaseJunkBean;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkCleanItemInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.SDcardRubbishResult;
import com.ralrobex.spaceplus.cleansdk.junk.engine.task.CleanTaskConfig;
import com.ralrobex.spaceplus.cleansdk.junk.engine.task.JunkCleanTask;
import com.ralrobex.spaceplus.cleansdk.junk.engine.task.TaskSupplierBase;
import com.ralrobex.spaceplus.cleansdk.util.ResourceUtils;
import com.ralsadex.framework.log.NLog;

import java.util.List;
import java.util.Queue;

/**
 * 垃圾清理任务提供类
 */
class JunkCleanTaskSupplier extends TaskSupplierBase implements TaskSource {
    /**
     * Raw queue polled by nextTask. Each element must be a JunkCleanItemInfo, or the cast there
     * throws ClassCastException.
     */
    final Queue pendingItems;
    final JunkEngineImpl engine;
    final JunkSignFilter signFilter;
    final CleanTaskConfig cleanConfig;

    JunkCleanTaskSupplier(JunkEngineImpl engine, Queue pendingItems, JunkSignFilter signFilter, CleanTaskConfig config) {
        this.engine = engine;
        this.pendingItems = pendingItems;
        this.signFilter = signFilter;
        this.cleanConfig = config;
    }

    /**
     * 返回下一个任务
     */
    @Override
    public JunkCleanTask nextTask() {
        JunkCleanTask cleanTask;
        JunkCleanItemInfo cleanItemInfo;
        BaseJunkBean junkBean;
        // 寻找合适的任务
        while (true) {
            // poll removes the item, so every item examined here, whether kept or skipped, is gone
            // from the queue afterwards. An empty queue ends the search with null.
            cleanItemInfo = (JunkCleanItemInfo) this.pendingItems.poll();
            if (cleanItemInfo == null) {
                return null;
            }
            //清理任务附加信息
            junkBean = cleanItemInfo.getJunkItem();
            // Items with no junk bean, or with a bean of another type, are dropped without a task.
            if (junkBean == null || !(junkBean instanceof SDcardRubbishResult)) {
                continue;
            }
            // An item whose sign id the filter accepts is also dropped, and the loop polls again.
            // Only the first item the filter rejects leaves the loop and becomes the task.
            if (!signFilter.accept(((SDcardRubbishResult) junkBean).getSignId())) {
                break;
            }
        }

        //清理任务实体
        List<String> nowPath = cleanItemInfo.getPathList();
        // After the loop junkBean is always an SDcardRubbishResult, so the casts below cannot
        // fail. The item's own flag is used only for items that are not empty folders.
        int cleanFileFlag = cleanItemInfo.getCleanFileFlag();
        // 媒体库清理项全路径ID
        if (junkBean.getJunkType() == 0 && ((SDcardRubbishResult) junkBean).getType() == 1
                && ResourceUtils.getString(R.string.junk_tag_RF_ObsoleteImageThumbnails).equals(junkBean.getName())) {
            // Only the first obsolete-thumbnail item fills each engine list, and a later item
            // leaves an already set list untouched. The two lists are checked separately.
            if (engine.imageMediaIdList == null) {
                engine.imageMediaIdList = ((SDcardRubbishResult) junkBean).getMSImageMediaIdList();
            }

            if (engine.imageThumbIdList == null) {
                engine.imageThumbIdList = ((SDcardRubbishResult) junkBean).getMSImageThumbIdList();
            }
        }
        if (junkBean.getJunkType() == 0 && ((SDcardRubbishResult) junkBean).getType() == 1
                && ResourceUtils.getString(R.string.junk_tag_RF_EmptyFolders).equals(junkBean.getName())) {
            // Empty-folder items take the config's flags with bits 0 and 3 cleared, not the item's
            // own flag. For example, flags 15 (binary 1111) become 15 & ~9 = 6 (binary 0110). This
            // constructor also takes an extra 0 argument.
            cleanTask = new JunkCleanTask(this.cleanConfig.getFileFlags() & ~9, nowPath, cleanItemInfo, 0, junkBean.getFileType(), junkBean.getSize());
        } else {
            NLog.d(JunkEngineImpl.logTag, "开始清理 nowPath---->  = %s", nowPath);
            cleanTask = new JunkCleanTask(nowPath, cleanItemInfo, cleanFileFlag, junkBean.getFileType(), junkBean.getSize());
        }
        return cleanTask;
    }

    /**
     * 发送消息
     */
    @Override
    public void dispatchMessage(int what, int arg1, int arg2, Object obj) {
        // what values 1 to 4 become handler codes 68 to 71, with arg1, arg2 and obj passed on
        // unchanged. Any other value sends nothing.
        switch (what) {
            case 1:
                this.engine.handler.sendMessage(this.engine.handler.obtainMessage(68, arg1, arg2, obj));
                break;
            case 2:
                this.engine.handler.sendMessage(this.engine.handler.obtainMessage(69, arg1, arg2, obj));
                break;
            case 3:
                this.engine.handler.sendMessage(this.engine.handler.obtainMessage(70, arg1, arg2, obj));
                break;
            case 4:
                this.engine.handler.sendMessage(this.engine.handler.obtainMessage(71, arg1, arg2, obj));
        }
    }
}
