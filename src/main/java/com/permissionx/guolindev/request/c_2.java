package com.permissionx.guolindev.request;

import java.util.List;

/**
 * Every implementer must provide all five members, since none has a default.
 */
public interface c_2 {
    ExplainScope V();

    ForwardScope W();

    void S();

    void T();

    void U(List<String> list);
}
