// Stand-in for the cloud-scan SDK (outside code): the verdicts of one look-up and whether the
// cloud answered.
package com.lorlebex.sdk.a;

import com.lorlebex.sdk.b.b_2;

import java.util.ArrayList;
import java.util.List;

public class f {
    private List<b_2> list = new ArrayList<>();
    private boolean success;

    public List<b_2> getList() {
        return list;
    }

    public void setList(List<b_2> list) {
        this.list = list;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setIsSuccess(boolean success) {
        this.success = success;
    }
}
