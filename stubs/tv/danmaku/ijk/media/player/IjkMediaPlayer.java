// Stand-in for ijkplayer's IjkMediaPlayer (native player, no .so here): plays by the clock, shows no frames.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends PlainMediaPlayer {
    private final Map<String, String> options = new HashMap<>();

    @Override
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    @Override
    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    /** 播放器类选项（4）start-on-prepared，默认 1：准备好后自行播放 */
    @Override
    protected boolean startOnPrepared() {
        String value = options.get("4:start-on-prepared");
        return value == null || !"0".equals(value);
    }
}
