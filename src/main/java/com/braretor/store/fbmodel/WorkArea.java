/*
 * Maps one work area record, an area text plus its key, and loads one such record by key.
 * Database.getSingle reads the child under work_area_REF once and always answers through Listener
 * with a list of zero or one item, never null.
 */
package com.braretor.store.fbmodel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.List;

public class WorkArea {

    public String area, id;

    /**
     * getValue(WorkArea.class) needs this no-argument constructor to build the object before it
     * fills the fields.
     */
    public WorkArea() {
    }

    public WorkArea(String area, String id) {
        this.area = area;
        this.id = id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }




    public interface Listener {
        void onListener(List<WorkArea> list);
    }


    public static class Database {
        public static void getSingle(String id, Listener listener) {
            Firebase.work_area_REF.child(id).get()
                    .addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                        @Override
                        public void onComplete(Task<DataSnapshot> task) {
                            List<WorkArea> list = new ArrayList<>();
                            // A failed read or a snapshot rejected by isThisDsOk skips mapping, so
                            // the listener gets an empty list.
                            if (task.isSuccessful() && Mtd.isThisDsOk(task.getResult())) {
                                WorkArea workArea = task.getResult().getValue(WorkArea.class);
                                if (workArea != null) {
                                    // The stored value holds only the fields, so the node key is
                                    // copied into id here.
                                    workArea.setId(task.getResult().getKey());
                                    list.add(workArea);
                                }
                            }
                            listener.onListener(list);
                        }
                    });
        }


    }

}
