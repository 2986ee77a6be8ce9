/*
 * Maps each VirtualModuleSeverity constant, by its ordinal, to a small case number: NORMAL to 1,
 * WARNING to 2, ERROR to 3. The three arrays are filled identically, once, in the static
 * initializer; a caller indexes one with ordinal() and branches on the number it gets.
 */
package app.dashboard.switchmap;

import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel;

public final class VirtualModuleSeveritySwitchMap {
    /**
     * Sized by values().length so every ordinal is a valid index; any constant not set below stays
     * 0, Java's default for int arrays.
     */
    public static final int[] severityMapA = new int[VirtualModuleViewModel.VirtualModuleSeverity.values().length];

    public static final int[] severityMapB = new int[VirtualModuleViewModel.VirtualModuleSeverity.values().length];

    public static final int[] severityMapC = new int[VirtualModuleViewModel.VirtualModuleSeverity.values().length];

    static {
        severityMapA[VirtualModuleViewModel.VirtualModuleSeverity.NORMAL.ordinal()] = 1;
        severityMapA[VirtualModuleViewModel.VirtualModuleSeverity.WARNING.ordinal()] = 2;
        severityMapA[VirtualModuleViewModel.VirtualModuleSeverity.ERROR.ordinal()] = 3;

        severityMapB[VirtualModuleViewModel.VirtualModuleSeverity.NORMAL.ordinal()] = 1;
        severityMapB[VirtualModuleViewModel.VirtualModuleSeverity.WARNING.ordinal()] = 2;
        severityMapB[VirtualModuleViewModel.VirtualModuleSeverity.ERROR.ordinal()] = 3;

        severityMapC[VirtualModuleViewModel.VirtualModuleSeverity.NORMAL.ordinal()] = 1;
        severityMapC[VirtualModuleViewModel.VirtualModuleSeverity.WARNING.ordinal()] = 2;
        severityMapC[VirtualModuleViewModel.VirtualModuleSeverity.ERROR.ordinal()] = 3;
    }
}
