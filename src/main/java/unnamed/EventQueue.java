/*
 * Buffers pointer input in a fixed ring of 20 reusable SpriteCell records. Each record stores x,
 * y, type, pointer id and milliseconds since class load in the cell's width, height, flags, type
 * and value fields. onPointer shifts coordinates by the canvas offset, clips them to a view
 * rectangle and writes events, and nextEvent pops the oldest into eventX, eventY and eventType for
 * the getters. init must run before any pointer call, and the ring exists only while the queue is
 * enabled. eventLock guards the ring and stateLock guards the view rectangle.
 */
package unnamed;

public final class EventQueue {

  private static final int CAPACITY = 20;
 
  private static final Object eventLock = new Object();
  private static final Object stateLock = new Object();
 
  private static boolean enabled;
 
  private static int viewX;
  private static int viewY;
  private static int viewWidth;
  private static int viewHeight;
 
  private static int designWidth;
  private static int designHeight;
 
  private static final long startTime = System.currentTimeMillis();
  
  private static int readIndex;
  private static int writeIndex;
  private static SpriteCell[] events;
 
  private static boolean[] pressed;
  private static int[] pointerX;
  private static int[] pointerY;
  private static long[] pointerTime;
 
  private static boolean suspended;
  private static boolean inputBlocked;
 
  private static int offsetX;
  private static int offsetY;
 
  private static int count;
 
  private static int eventX;
  private static int eventY;
  private static byte eventType;
 
  /**
   * Enabling allocates a fresh ring and resets the indexes; disabling drops the ring and zeroes
   * the count. Setting the same value again does nothing, and the result is always true.
   */
  public static boolean setEnabled(boolean enabled) {
    synchronized(EventQueue.eventLock) {
      if (EventQueue.enabled != enabled) {
        EventQueue.enabled = enabled;
 
        if (EventQueue.enabled) {
          EventQueue.events = new SpriteCell[CAPACITY];
          // Cells are created once here, so enqueue only overwrites their fields and allocates
          // nothing per event.
          for (int i = EventQueue.events.length - 1; i >= 0; i--) {
            EventQueue.events[i] = new SpriteCell((byte) 0);
          }
         
          reset();
        } else {
          EventQueue.events = null;
          EventQueue.count = 0;
        }
      }
    }
         
    return true;
  }

  public static boolean isEnabled() {
    return EventQueue.enabled;
  }

  // Re-reads the screen size when no fixed size is set, and the canvas offset.
  public static void refreshView() {
    // A negative design size means the view follows the screen, so the screen size is read again
    // here.
    if (EventQueue.designWidth < 0 || EventQueue.designHeight < 0) {
      restrictView(EventQueue.viewX, EventQueue.viewY, EventQueue.designWidth, EventQueue.designHeight);
    }
    int x = ImageRenderer.instance.getOffsetX();
    int y = ImageRenderer.instance.getOffsetY();
    EventQueue.offsetX = x;
    EventQueue.offsetY = y;
  }
 
  /**
   * A negative width or height takes the current screen size instead. For example, width -1 on a
   * 240 pixel screen gives viewWidth 240, while designWidth stays -1.
   */
  private static boolean restrictView(int x, int y, int width, int height) {
    synchronized(EventQueue.stateLock) {
      EventQueue.viewX = x;
      EventQueue.viewY = y;
      EventQueue.designWidth = width;
      EventQueue.designHeight = height;
         
      if (width < 0) {
        EventQueue.viewWidth = ImageRenderer.instance.getScreenWidth();
      } else {
        EventQueue.viewWidth = width;
      }
      if (height < 0) {
        EventQueue.viewHeight = ImageRenderer.instance.getScreenHeight();
      } else {
        EventQueue.viewHeight = height;
      }
    }
         
    return true;
  }
 
  public static boolean nextEvent() {
    SpriteCell event = null;
 
    // count is checked outside the lock as a quick test; enabled is checked again inside, since
    // the ring is null while the queue is disabled.
    if (EventQueue.count > 0 && !EventQueue.suspended) {
      synchronized(EventQueue.eventLock) {
        if (EventQueue.enabled) {
          event = EventQueue.events[EventQueue.readIndex];
         
          EventQueue.eventX = event.width;
          EventQueue.eventY = event.height;
          EventQueue.eventType = event.flags;
 
          EventQueue.count--;
          EventQueue.readIndex = (EventQueue.readIndex + 1) % EventQueue.CAPACITY;
        }
      }
    }
       
    return event != null;
  }

  public static void reset() {
    synchronized(EventQueue.eventLock) {
      EventQueue.count = 0;
      // enqueue pre-increments writeIndex, so starting at 19 makes the first event land in slot 0,
      // where readIndex points.
      EventQueue.writeIndex = EventQueue.CAPACITY - 1;
      EventQueue.readIndex = 0;
      EventQueue.eventX = 0;
      EventQueue.eventY = 0;
      EventQueue.eventType = 0;
    }
  }
 
  public static int getEventX() {
    return EventQueue.eventX;
  }
   
  public static int getEventY() {
    return EventQueue.eventY;
  }

  public static byte getEventType() {
    return EventQueue.eventType;
  }
 
  public static boolean canUpdate(boolean panel) {
    return true;
  }
 
  /**
   * The view follows the screen size, and the pointer arrays hold a single entry, so only pointer
   * id 0 can be used without an index error.
   */
  public static void init() {
    EventQueue.designWidth = -1;
    EventQueue.designHeight = -1;
    EventQueue.viewWidth = ImageRenderer.instance.getScreenWidth();
    EventQueue.viewHeight = ImageRenderer.instance.getScreenHeight();
    EventQueue.pointerX = new int[1];
    EventQueue.pointerY = new int[1];
    EventQueue.pointerTime = new long[1];
    EventQueue.pressed = new boolean[1];
  }
   
  // Event types: 1 press, 2 drag, 3 release. Only pointer 0 is tracked.
  public static void onPointer(byte id, int x, int y, byte type, long time) {
    if (!EventQueue.inputBlocked) {
      boolean enqueue;
      boolean out;
       
      x -= EventQueue.offsetX;
      y -= EventQueue.offsetY;
       
      synchronized(EventQueue.stateLock) {
        out = x < EventQueue.viewX || y < EventQueue.viewY || x >= EventQueue.viewX + EventQueue.viewWidth || y >= EventQueue.viewY + EventQueue.viewHeight;
 
        // A held pointer that leaves the view becomes a release clamped to the nearest edge. For a
        // view at x 0 with width 240, x 250 becomes 239.
        if (out && EventQueue.pressed[0]) {
          type = 3;
           
          if (x < EventQueue.viewX)
            x = EventQueue.viewX;
          else if (x >= EventQueue.viewX + EventQueue.viewWidth)
            x = EventQueue.viewX + EventQueue.viewWidth - 1;
           
          if (y < EventQueue.viewY)
            y = EventQueue.viewY;
          else if (y >= EventQueue.viewY + EventQueue.viewHeight)
            y = EventQueue.viewY + EventQueue.viewHeight - 1;
           
          enqueue = true;
        } else {
          // Events outside the view are dropped when no pointer is held.
          enqueue = !out;
        }
      }
         
      if (enqueue) {
        // With nothing held, a release is ignored and a drag is treated as a new press, so each
        // sequence starts with a press.
        if (!EventQueue.pressed[0]) {
          if (type == 3)
            return;
           
          if (type == 2)
            type = 1;
        }
       
        // A press while one is already held first queues a release at the last known position and
        // time, keeping presses and releases paired.
        if (type == 1 && EventQueue.pressed[0]) {
          enqueue((byte)0, EventQueue.pointerX[0], EventQueue.pointerY[0], (byte)3, EventQueue.pointerTime[0]);
        }
         
        enqueue((byte)0, x, y, type, time);
      }
    }
  }
   
  public static void setSuspended(boolean suspended) {
    EventQueue.suspended = suspended;
  }
   
  /**
   * Queues a release, type 3, for each held pointer at its last position, stamped with the current
   * time.
   */
  public static void repeatHeld() {
    long now = System.currentTimeMillis();
     
    for (int i = 0; i < EventQueue.pressed.length; i++)
      if (EventQueue.pressed[i])
        enqueue((byte)i, EventQueue.pointerX[i], EventQueue.pointerY[i], (byte)3, now);
  }
   
  public static void setInputBlocked(boolean inputBlocked) {
    EventQueue.inputBlocked = inputBlocked;
  }
 
  /**
   * Writes into the next slot and then records the pointer state; the state arrays are updated
   * even when the queue is disabled.
   */
  private static void enqueue(byte id, int x, int y, byte type, long time) {
    synchronized(EventQueue.eventLock) {
      if (EventQueue.enabled) {
        EventQueue.writeIndex = (EventQueue.writeIndex + 1) % EventQueue.CAPACITY;
 
        // check overflow
        if (EventQueue.count > 0 && EventQueue.writeIndex == EventQueue.readIndex) {
          // On a full ring, one or two of the oldest events are discarded to make room. A leading
          // release is kept by swapping it behind the next event, and a press followed by a
          // release is dropped as a pair. A press followed by anything else is swapped with it, so
          // the other event is dropped instead.
          int delete  = 1;
          boolean added = false;
 
          int index = EventQueue.readIndex;
       
          byte currentType = EventQueue.events[index].flags;
         
          if (currentType == 3) {
            index = (index + 1) % EventQueue.CAPACITY;
            currentType = EventQueue.events[index].flags;
            added = true;
          }
 
          if (currentType == 1) {
            // look ahead 1 more event
            int index2 = (index + 1) % EventQueue.CAPACITY;
            if (EventQueue.events[index2].flags == 3) {
              delete = 2;
            } else {
              EventQueue.swap(index, index2);
            }
          }
         
          if (added) {
            if (delete == 2) {
              index = (index + 1) % EventQueue.CAPACITY;
            }
             
            EventQueue.swap(EventQueue.readIndex, index);
          }
         
          EventQueue.readIndex = (EventQueue.readIndex + delete) % EventQueue.CAPACITY;
          EventQueue.count -= delete;
        }
       
        EventQueue.count++;
 
        SpriteCell event = EventQueue.events[EventQueue.writeIndex];
       
        event.width = (short)x;
        event.height = (short)y;
        event.flags = type;
        event.type = id;
        event.value = (int)(time - EventQueue.startTime);
      }
    }
     
    // Press and drag mark the pointer as held; a release clears it.
    EventQueue.pressed[id] = (type == 1 || type == 2);
    EventQueue.pointerX[id] = x;
    EventQueue.pointerY[id] = y;
    EventQueue.pointerTime[id] = time;
  }

  private static void swap(int index1, int index2) {
    SpriteCell event = EventQueue.events[index1];
    EventQueue.events[index1] = EventQueue.events[index2];
    EventQueue.events[index2] = event;
  }
}
