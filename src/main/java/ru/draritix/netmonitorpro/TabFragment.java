/*
 * Base fragment for tabs that must register and unregister a data listener.
 */
package ru.draritix.netmonitorpro;

import androidx.fragment.app.Fragment;

public abstract class TabFragment extends Fragment {
	abstract void registerDataListener();
	abstract void unregisterDataListener();
}
