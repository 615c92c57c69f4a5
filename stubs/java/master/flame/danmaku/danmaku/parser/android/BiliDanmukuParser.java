/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.danmaku.parser.android;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * The Bilibili XML: one element d a danmaku, its attribute p "seconds,type,size,colour,..." and
 * its text the comment.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    private static final Pattern ITEM = Pattern.compile("<d\\s+p=\"([^\"]*)\"\\s*>(.*?)</d>", Pattern.DOTALL);

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (mDataSource == null) {
            return danmakus;
        }
        Matcher item = ITEM.matcher(mDataSource);
        while (item.find()) {
            String[] p = item.group(1).split(",");
            if (p.length < 4) {
                continue;
            }
            BaseDanmaku danmaku = DanmakuFactory.createDanmaku(Integer.parseInt(p[1]));
            if (danmaku != null) {
                danmaku.time = (long) (Float.parseFloat(p[0]) * 1000);
                danmaku.textSize = Float.parseFloat(p[2]) * (getDisplayer() == null ? 1 : getDisplayer().getDensity() - 0.6f);
                danmaku.textColor = (int) (0xff000000L | Long.parseLong(p[3]));
                danmaku.text = Html.fromHtml(item.group(2)).toString();
                danmakus.add(danmaku);
            }
        }
        return danmakus;
    }
}
