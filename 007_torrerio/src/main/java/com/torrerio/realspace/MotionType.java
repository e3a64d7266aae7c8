/*
 * Defines the scene motion modes SMOOTH and REALTIME as Enum constants and maps native values back
 * to them. parseUGCValue builds, once and under a lock, parallel lists of the predefined values
 * and entries, then finds the constant whose value matches.
 */
package com.torrerio.realspace;

public class MotionType extends com.torrerio.data.Enum {

    /**
     * Marks every instance as custom through setCustom(true) before it is used.
     */
    protected MotionType(int value, int ugcValue) {
        super(value, ugcValue);
        super.setCustom(true);
    }

    private static java.util.ArrayList<com.torrerio.data.Enum> m_values = new java.util.ArrayList<com.torrerio.data.Enum>();
    private static java.util.ArrayList<MotionType> g_preDefEntries = null;
    private static java.util.ArrayList<Integer> g_preDefValues = null;

    /**
     * Guards the one-time filling of g_preDefEntries and g_preDefValues when several threads call
     * parseUGCValue at the same time.
     */
    private static java.util.concurrent.locks.ReentrantLock m_lock = new java.util.concurrent.locks.ReentrantLock();

    static MotionType parseUGCValue(int ugcValue) {
        m_lock.lock();

        if (g_preDefEntries == null) {
            g_preDefEntries = new java.util.ArrayList<MotionType>();
            g_preDefValues = new java.util.ArrayList<Integer>();
            // Fills both lists in one pass; the lookup below depends on a value and its constant
            // sharing the same position.
            getEnumNameValueAndEntry(MotionType.class, null, g_preDefValues,
                    g_preDefEntries);
        }
        m_lock.unlock();

        int index;
        // Boxing lets contains and indexOf compare by Integer value, so with matching lists
        // ugcValue 1 gives the entry at REALTIME's position.
        Integer temp = (Integer) ugcValue;
        if (g_preDefValues.contains(temp)) {
            index = g_preDefValues.indexOf(temp);
            return g_preDefEntries.get(index);
        }
        String message = InternalResource
                .loadString("ugcValue:" + ugcValue,
                        "Global_EnumValueIsError",
                        "realspace_resources");
        // Any value with no predefined constant throws RuntimeException carrying the value in its
        // message.
        throw new RuntimeException(message);
    }
    
    /**
	 * 平滑运动
	 *  此模式可实现缓慢过渡至下一个位置。移动过程中会跳过中间不可见的对象。
	 */
    public static final MotionType SMOOTH = new MotionType(0, 0);
    
    /**
     * 实时运动
     *   此模式可实现直达下一个位置。
     */
    public static final MotionType REALTIME = new MotionType(1, 1);


}
