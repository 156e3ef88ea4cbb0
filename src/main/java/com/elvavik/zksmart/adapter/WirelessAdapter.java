/*
 * Shows one row per ConfigData slot of a wireless device list, with an add button for empty slots
 * and a delete button plus editable title for filled ones. Tapping add checks the camera and
 * starts CaptureActivity. The scan result comes back through execResult, because the constructor
 * registers this adapter as the activity's listener. execResult stores the code in the slot and
 * opens an InputDialog. Deleting clears the slot and sends it with the shared SendDataRunnable on
 * a new thread, whose outcome arrives in cmdResult. Both callbacks find their row through the
 * shared location field, so it must be set before a scan or send starts.
 */
package com.elvavik.zksmart.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.zksmart.R;
import com.elvavik.zksmart.WirelessActivity;
import com.elvavik.zksmart.db.DBManager;
import com.elvavik.zksmart.entity.ConfigData;
import com.elvavik.zksmart.utils.CheckCamera;
import com.elvavik.zksmart.utils.CmdCallBack;
import com.elvavik.zksmart.utils.ScanResultListener;
import com.elvavik.zksmart.utils.SendDataRunnable;
import com.elvavik.zksmart.view.InputDialog;
import com.elvavik.zksmart.view.LoadingDialog;
import com.zbar.lib.CaptureActivity;

import java.util.List;

public class WirelessAdapter extends BaseAdapter implements ScanResultListener, CmdCallBack {
    private LayoutInflater inflater;
    private WirelessActivity activity;
    private List<ConfigData> data;
    /**
     * Index of the row last acted on. The add click and the delete confirmation set it, and
     * execResult and cmdResult read it, so overlapping actions make both callbacks use the later
     * row.
     */
    private int location;
    private LoadingDialog dialog;
    /**
     * One runnable is shared by every row and every InputDialog. Each action reconfigures it with
     * setConfigData or setDel before a thread starts it.
     */
    private SendDataRunnable run;
    private Handler handler;
    private DBManager dbManager;

    /**
     * Registers this adapter both as the activity's scan listener and as the runnable's callback,
     * so scan codes and command outcomes both return here.
     */
    public WirelessAdapter(WirelessActivity activity, Handler handler, List<ConfigData> data, LoadingDialog dialog) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.activity = activity;
        this.activity.setListener(this);
        this.dialog = dialog;
        this.handler = handler;
        run = new SendDataRunnable(activity, handler, dialog);
        run.setCallBack(this);
        dbManager = new DBManager(activity);
    }

    /**
     * Returns the same list that the callbacks change in place, not a copy.
     */
    public List<ConfigData> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView tv_name, tv_num;
        Button add, del;
        ImageView icon;
    }

    /**
     * Each call inflates a new row and ignores the passed convertView, so every holder is built
     * fresh. The tag set below is never read back in this class.
     */
    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.adapter_wireless, null);
        holder.tv_name = convertView.findViewById(R.id.tv_name_01);
        holder.tv_num = convertView.findViewById(R.id.tv_num);
        holder.add = convertView.findViewById(R.id.add);
        holder.del = convertView.findViewById(R.id.del);
        holder.icon = convertView.findViewById(R.id.icon);
        convertView.setTag(holder);
        final ConfigData conData = data.get(position);
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the camera is unavailable, a toast is shown and location is left unchanged,
                // so a later callback still targets the previous row.
                if (!new CheckCamera().isCameraCanUse()) {
                    Toast.makeText(activity, activity.getString(R.string.NoticeActivity_camera_no_permission),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Recorded before the scanner starts so that execResult writes the scanned code
                // into this row rather than another.
                location = position;
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivityForResult(intent, 0);
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text is only set on tv_name for rows whose data is non-null. Rows with blank
                // text therefore open no edit dialog.
                if (!holder.tv_name.getText().toString().trim().equals("")) {
                    InputDialog inputDialog = new InputDialog(activity);
                    // The dialog gets the row's own ConfigData and the shared runnable, prefilled
                    // with the current title and bool value.
                    inputDialog.init(conData, run);
                    inputDialog.setCheck(true);
                    inputDialog.setInput(conData.getCmddata().getTitle());
                    inputDialog.setBool(conData.getCmddata().getBool());
                    inputDialog.open();
                }
            }
        });
        // Same behaviour as the icon click, so either the title or the icon opens the editor.
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.tv_name.getText().toString().trim().equals("")) {
                    InputDialog inputDialog = new InputDialog(activity);
                    inputDialog.init(conData, run);
                    inputDialog.setCheck(true);
                    inputDialog.setInput(conData.getCmddata().getTitle());
                    inputDialog.setBool(conData.getCmddata().getBool());
                    inputDialog.open();
                }
            }
        });
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog is shown first; nothing changes until the positive button
                // is pressed.
                View view = inflater.inflate(R.layout.dialog_del, null);
                TextView tvContent = view.findViewById(R.id.tv_content);
                AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
                        .setPositiveButton(activity.getString(R.string.HomesDetailActivity_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Location is set on confirmation, not when the dialog
                                        // opens, so a scan started meanwhile cannot redirect this
                                        // delete.
                                        location = position;
                                        // Flags the shared runnable for deletion before it is
                                        // handed the cleared slot.
                                        run.setDel(true);
                                        // Clearing data makes the row show the add button again on
                                        // the next redraw, because getView branches on it.
                                        conData.getCmddata().setData(null);
                                        conData.getCmddata().setType(null);
                                        conData.getCmddata().setName(null);
                                        conData.getCmddata().setBool(null);
                                        // Resets the title to a default label for the function
                                        // code plus the padded row number. For example, position 0
                                        // with code "016" becomes the detector label followed by
                                        // "001". Codes not listed keep their old title.
                                        if (conData.getCmddata().getFuncationCode().equals("014")) {
                                            data.get(position).getCmddata().setTitle(activity
                                                    .getString(R.string.Configuras_host_remote)
                                                    + padLeft(String.valueOf(location + 1)));
                                        } else if (conData.getCmddata().getFuncationCode().equals("015")) {
                                            data.get(position).getCmddata().setTitle(activity
                                                    .getString(R.string.Configuras_host_emergency_sos)
                                                    + padLeft(String.valueOf(location + 1)));
                                        } else if (conData.getCmddata().getFuncationCode().equals("016")) {
                                            data.get(position).getCmddata().setTitle(activity
                                                    .getString(R.string.ConfigDataTools_detector)
                                                    + padLeft(String.valueOf(location + 1)));
                                        } else if (conData.getCmddata().getFuncationCode().equals("017")) {
                                            data.get(position).getCmddata().setTitle(activity
                                                    .getString(R.string.ConfigDataTools_fire)
                                                    + padLeft(String.valueOf(location + 1)));
                                        } else if (conData.getCmddata().getFuncationCode().equals("018")) {
                                            data.get(position).getCmddata().setTitle(activity
                                                    .getString(R.string.Configuras_host_medical_sos)
                                                    + padLeft(String.valueOf(location + 1)));
                                        } else if (conData.getCmddata().getFuncationCode().equals("019")) {
                                            data.get(position).getCmddata().setTitle(activity
                                                    .getString(R.string.Configuras_host_water_detector)
                                                    + padLeft(String.valueOf(location + 1)));
                                        } else if (conData.getCmddata().getFuncationCode().equals("052")) {
                                            data.get(position).getCmddata().setTitle(activity
                                                    .getString(R.string.Configuras_host_visual_door_bell)
                                                    + padLeft(String.valueOf(location + 1)));
                                        }
                                        run.setConfigData(conData);
                                        // The send runs off the UI thread; its result is reported
                                        // through cmdResult.
                                        new Thread(run).start();
                                    }
                                }).setNegativeButton(
                                activity.getString(R.string.HomesDetailActivity_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
                dialog.show();
            }
        });
        // A non-null data value marks the slot as paired, so delete replaces add and the stored
        // title is shown.
        if (conData.getCmddata().getData() != null) {
            holder.del.setVisibility(View.VISIBLE);
            holder.add.setVisibility(View.GONE);
            holder.tv_name.setText(conData.getCmddata().getTitle());
            // Only code "016" rows show the icon. Bool "1" selects afs_b, and any other value
            // selects afs_c.
            if ("016".equals(conData.getCmddata().getFuncationCode())) {
                holder.icon.setVisibility(View.VISIBLE);
                if (conData.getCmddata().getBool().equals("1")) {
                    holder.icon.setBackgroundResource(R.drawable.afs_b);
                } else {
                    holder.icon.setBackgroundResource(R.drawable.afs_c);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        } else {
            holder.del.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
        }
        // The command number is shown on every row, paired or not.
        holder.tv_num.setText(conData.getCmddata().getCommondno());
        return convertView;
    }

    /**
     * Pads the one-based row number used in titles and hints. "1" becomes "001" and "12" becomes
     * "012".
     */
    private String padLeft(String number) {
        if (number.length() == 2) {
            return "0" + number;
        }
        return "00" + number;
    }

    /**
     * Writes the scanned result into the slot at location. For code "016", an empty or null bool
     * defaults to "1" and an existing value is kept; every other code is forced to "0". An
     * InputDialog then opens with the padded row number as hint and input type 1.
     */
    @Override
    public void execResult(String result) {
        InputDialog inputDialog = new InputDialog(activity);
        ConfigData cd = data.get(location);
        cd.getCmddata().setData(result);
        if ("016".equals(cd.getCmddata().getFuncationCode())) {
            if (cd.getCmddata().getBool() == null || "".equals(cd.getCmddata().getBool())) {
                cd.getCmddata().setBool("1");
            }
        } else {
            cd.getCmddata().setBool("0");
        }
        inputDialog.init(cd, run);
        inputDialog.setHint(padLeft(String.valueOf(location + 1)));
        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        inputDialog.open();
    }

    /**
     * Reports the outcome of a runnable send for the slot at location; codes other than 0 and 2
     * are ignored.
     */
    @Override
    public void cmdResult(int result) {
        switch (result) {
            // Clears bool, name and data again so the slot reads as empty, then sends message 9 to
            // the handler.
            case 0:
                data.get(location).getCmddata().setBool(null);
                data.get(location).getCmddata().setName(null);
                data.get(location).getCmddata().setData(null);
                handler.sendEmptyMessage(9);
                break;
            case 2:
                Log.e("clear", "删除单条报警");
                // Removes the stored record matching this slot's command number and function code,
                // then sends the same message 9.
                dbManager.deleteWaring(data.get(location).getCmddata().getCommondno(),
                        data.get(location).getCmddata().getFuncationCode());
                handler.sendEmptyMessage(9);
                break;
        }

    }
}
