// Stand-in for the SpinnerDialog item listener: told which item was picked.
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
