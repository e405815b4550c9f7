// Stand-in for ShareSDK: refreshes the comment service's configuration off the main thread.
package cn.sharesdk.socialization.network;

public final class ConfigUpdateThread extends Thread {
    private final CommentConfig config;

    public ConfigUpdateThread(CommentConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        config.fetchServerConfig();
        config.fetchLangConfig();
    }
}
