// Stand-in for ShareSDK: the LIKE event, beside the SHARE event d.
package cn.sharesdk.socialization.b;

import cn.sharesdk.framework.Service;

public class c extends b {
    public c(Service serv) {
        super(serv);
    }

    @Override
    protected String a() {
        return "LIKE";
    }
}
