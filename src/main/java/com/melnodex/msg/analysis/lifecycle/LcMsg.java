/*
 * Builds lifecycle events: the Builder fills an LcMsg, fastjson serializes it through its getters
 * to JSON with lcType and name, and that string becomes the info of a lifecycle Message.
 */
package com.melnodex.msg.analysis.lifecycle;

import com.alibaba.fastjson.JSON;
import com.melnodex.msg.analysis.message.Message;

public class LcMsg {
    private int lcType;
    private String name;

    public int getLcType() {
        return lcType;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private int lcType;
        private String name;

        public Builder withLcType(int lcType) {
            this.lcType = lcType;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Returns the wrapping Message rather than an LcMsg, and constructing it also consumes the
         * next message id.
         */
        public Message build() {
            LcMsg msg = new LcMsg();
            msg.lcType = lcType;
            msg.name = name;

            return new Message(Message.EVENT_TYPE_LIFECYCLE, JSON.toJSONString(msg));
        }
    }
}
