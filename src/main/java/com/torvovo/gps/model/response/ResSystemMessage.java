/*
 * Multi-type list entity for one system message, holding a title, content text and a long creation
 * time.
 */
package com.torvovo.gps.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResSystemMessage implements MultiItemEntity {
    private String title;
    private String content;
    private long create_time;

    @Override
    public int getItemType() {
        // Fixed at 1, so every system message shares one row layout and no other type can be set.
        return 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
