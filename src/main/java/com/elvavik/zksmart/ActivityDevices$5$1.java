package com.elvavik.zksmart;

import android.content.DialogInterface;

import java.util.HashMap;

class ActivityDevices$5$1 implements DialogInterface.OnClickListener {
                final ActivityDevices$5 parent;
                final int position;

                 ActivityDevices$5$1(ActivityDevices$5 parent, int position) {
                                this.parent = parent;
                                this.position = position;
                }

                @Override
                public void onClick(DialogInterface mdialog, int which) {
                                parent.this$0.con.setListener(parent.this$0);
                                if (parent.this$0.mData.size() > 0) {
                                        parent.this$0.con.delHostDevice((String) ((HashMap) parent.this$0.mlist.get(position))
                                                        .get("gwmac"), Zksmart.zksmart.getShareVlues("SID"));
                                        parent.this$0.mData.remove(position);
                                        parent.this$0.handler.sendEmptyMessage(1);
                                }

                }
}
