package cds.savot.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class SavotSetTest {
  
  @Test
  public void addGetRemoveAndCount() {
    SavotSet set = new SavotSet();
    assertEquals(0, set.getItemCount());
    assertNull(set.getItemAt(0));
    set.addItem("a");
    set.addItem("b");
    set.addItem("c");
    assertEquals(3, set.getItemCount());
    assertEquals("b", set.getItemAt(1));
    assertNull(set.getItemAt(3));
    assertNull(set.getItemAt(-1));
    set.removeItemAt(1);
    set.removeItemAt(5);
    assertEquals(2, set.getItemCount());
    assertEquals("c", set.getItemAt(1));
    set.removeAllItems();
    assertEquals(0, set.getItemCount());
    assertNull(set.getItemAt(0));
  }
}
