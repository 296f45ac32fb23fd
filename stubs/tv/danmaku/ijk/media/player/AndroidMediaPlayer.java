// Stand-in for ijkplayer's AndroidMediaPlayer (system player wrapper): plays by the clock, shows no frames.
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends PlainMediaPlayer {
    // 系统播放器没有 ijk 选项，setOption 不起作用
}
