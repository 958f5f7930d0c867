/*
 * Holds static game data and helpers. Label and help text are loaded at class initialisation from
 * big-endian char resources. A degree-based sine and cosine lookup is scaled by 10000. A
 * one-record save helper works over an MIDP record store, and per-stage map tables are built on
 * each request. Every member is static, and the shown code never changes the public stage, index
 * and coin fields.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class GameData
{

  public static byte lastStage = 3;
  
  public static byte firstStage = 1;
  
  public static int currentIndex = 0;
  
  public static int coins = 0;
  
  /**
   * Each help page is read once when the class initialises, one String per text line, so all four
   * resources must be present at startup.
   */
  public static String[][] helpTexts = { readTextLines("/help0.txt"), readTextLines("/help1.txt"), readTextLines("/help2.txt"), readTextLines("/help3.txt") };

  
  public static final byte[] menuItems = { 0, 1, 2, 3, 4, 5 };

  
  private static final String[] labels = {
  
  "新游戏", "继续游戏", "排行榜", "游戏设置", "帮助说明", "退出", "", "", "游戏简介", "使用规则", "操作方法", "按任意键继续", "......1游戏简介具体内容", "......2使用规则具体内容", "......3操作方法具体内容",
  
  "通关", "返回", "声音", "请稍候...", "确定", "胜利", "请输入姓名", "", "", "", "开", "关", "", ""
  
   };

  
  /**
   * Reads up to 30 lines of at most 40 chars each; going past either limit throws inside the read
   * loop, which ends reading at that point.
   */
  private static String[] readTextLines(String textPath)
  {
    char[][] charArray = new char[30][40];
    int index = 0;
    int line = 0;
    int[] lengths = new int[30];
    // The leading '/' makes the path absolute, so the resource is looked up from the classpath
    // root.
    InputStream stream = new Object().getClass().getResourceAsStream(textPath);
    DataInputStream dataStream = new DataInputStream(stream);
    try
    {
      // Discards the first char before any text is collected.
      dataStream.readChar();
    }
    catch (IOException iOE)
    {
    }
    // Lines end with "\r\n"; reading stops when the stream throws at its end
    try
    {
      while (true)
      {
        char currentChar;
        if ((currentChar = dataStream.readChar()) == '\r')
        {
          // Only a '\r' closes a line, so chars after the last "\r\n" are stored but never counted
          // and are dropped from the result.
          lengths[line] = index;
          line++;
          index = 0;
          // Skips the '\n' that follows the '\r'.
          dataStream.readChar();
          continue;
        }
        charArray[line][index] = currentChar;
        index++;
      }
    }
    catch (Exception ex)
    {
    }
    try
    {
      dataStream.close();
    }
    catch (IOException iOE)
    {
    }
    // Only the completed lines are copied, each trimmed to its recorded length.
    String[] textLines = new String[line];
    for (int i = 0; i < line; i++)
      textLines[i] = String.valueOf(charArray[i], 0, lengths[i]);

    return textLines;
  }

  
  public static final String getLabel(int labelIndex)
  {
    // No range check, so an index outside labels throws ArrayIndexOutOfBoundsException.
    return labels[labelIndex];
  }

  
  /**
   * Sine of each whole degree from 0 to 90, scaled by 10000, so entry 30 is 5000.
   */
  private static final short[] sineTable = { 
    0, 175, 349, 524, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 
    2924, 3090, 3255, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 
    5592, 5736, 5878, 6018, 6156, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 
    7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 
    9272, 9336, 9397, 9455, 9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9902, 9925, 9945, 
    9962, 9976, 9986, 9994, 9998, 10000 };

  
  /**
   * Folds the angle into the first quadrant. For example, sin(150) returns sineTable[30] = 5000,
   * and sin(210) returns -5000. An angle of exactly 360 takes the last branch and returns
   * -sineTable[0], which is 0.
   */
  public static final short sin(int degree)
  {
    if (degree > 360)
      degree %= 360;
    if (degree < 180)
    {
      if (degree < 90)
        return sineTable[degree];
      return sineTable[180 - degree];
    }
    if (degree < 270)
      return (short)-sineTable[degree - 180];
    return (short)-sineTable[360 - degree];
  }

  
  /**
   * Uses the same folding shifted by 90 degrees. For example, cos(60) returns sineTable[30] =
   * 5000, and cos(120) returns -sineTable[30] = -5000.
   */
  public static final short cos(int degree)
  {
    if (degree > 360)
      degree %= 360;
    if (degree < 180)
    {
      if (degree < 90)
        return sineTable[90 - degree];
      return (short)-sineTable[degree - 90];
    }
    if (degree < 270)
      return (short)-sineTable[270 - degree];
    return sineTable[degree - 270];
  }

  
  /**
   * With read true, returns record 1 of the store, or null if it has none. With read false,
   * deletes the store and recreates it with b as its only record, returning null. Any record store
   * error is swallowed and also yields null.
   */
  public static final byte[] accessRecord(boolean read, byte[] record, String storeName)
  {
    // A write with no data returns before the existing store is deleted.
    if ((record == null) && (!read))
      return null;
    if (!read)
      try
      {
        // Deleting first gives a write a fresh, empty store, so the addRecord branch below runs
        // and the data becomes record 1.
        RecordStore.deleteRecordStore(storeName);
      }
      catch (Exception exc) {}
    byte[] data = null;
    try
    {
      RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
      if (recordStore.getNumRecords() == 0)
      {
        if (!read)
          recordStore.addRecord(record, 0, record.length);
      }
      else if (read)
      {
        data = recordStore.getRecord(1);
      }
      else
      {
        // Reached only when the delete above failed and the store still holds records.
        recordStore.setRecord(1, record, 0, record.length);
      }
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
    }
    return data;
  }

  
  public static final short[][] layerData = {
      { 0, 0, 1, 0, 2, 0, 3 }, { 
        0, 0, 3, 0, 5, 0, 7 }, { 
        0, 0, 2, 0, 4, 141, 6 } };

  
  /**
   * Builds a new table on each call for stages 1 to 3, and any other index returns null. Each
   * entry starts with a one-element array followed by arrays of three or four values.
   */
  public static byte[][][] getMapData(int index)
  {
    byte[][][] data = null;
    switch (index)
    {
    case 1:
      data = new byte[][][] { { { 5 }, { 0, 1, 1 }, { 1, 1, 2, 2 } }, { { 1 }, { 1, 2, 3 } }, 
          { { 1 }, { 2, 1, 2 }, { 3, 1, 2, 1 }, { 4, 1, 4, 2 }, { 5, 1, 3, 3 }, { 6, 1, 5, 4 }, { 7, 1, 2, 5 } }, 
          { { 2 }, { 2, 1, 1 } }, { { 1 }, { 10, 1, 8 } }, 
          { { 2 }, { 2, 1, 2 }, { 3, 1, 2, 1 }, { 4, 1, 4, 2 }, { 5, 1, 3, 3 }, { 6, 1, 5, 4 }, { 7, 1, 2, 5 } }, 
          { { 3 }, { 21, 1, 11 } } };
      break;

    case 2:
      data = new byte[][][] { { { 3 }, { 0, 1, 5 } }, { { 2 }, { 1, 1, 3 } }, { { 2 }, { 10, 1, 8 } }, 
          { { 2 }, { 2, 1, 5 }, { 3, 1, 2, 1 }, { 4, 1, 1, 2 }, { 5, 1, 0, 3 }, { 6, 1, 5, 4 }, { 7, 1, 2, 5 } }, 
          { { 2 }, { 0, 1, 4 } }, { { 2 }, { 0, 1, 4 } }, { { 2 }, { 10, 1, 8 } }, 
          { { 2 }, { 2, 1, 1 }, { 3, 1, 2, 1 }, { 4, 1, 5, 2 }, { 5, 1, 4, 3 }, { 6, 1, 1, 4 }, { 7, 1, 2, 5 } }, 
          { { 2 }, { 1, 1, 2 } }, { { 2 }, { 0, 1, 4 } }, { { 5 }, { 22, 1, 12 } } };
      break;

    case 3:
      data = new byte[][][] { { { 3 }, { 0, 1, 5 } }, { { 1 }, { 1, 10, 3 } }, { { 2 }, { 10, 1, 8 } }, 
          { { 3 }, { 2, 1, 5 }, { 3, 1, 2, 1 }, { 4, 1, 1, 2 }, { 5, 1, 3, 3 }, { 6, 1, 4, 4 }, { 7, 1, 5, 5 } }, 
          { { 2 }, { 0, 1, 4 } }, { { 2 }, { 8, 1, 1 } }, { { 2 }, { 0, 10, 4 } }, { { 2 }, { 10, 1, 8 } }, 
          { { 2 }, { 2, 1, 4 }, { 3, 1, 5, 1 }, { 4, 1, 1, 2 }, { 5, 1, 3, 3 }, { 6, 1, 2, 4 }, { 7, 1, 4, 5 } }, 
          { { 2 }, { 10, 1, 1 } }, { { 2 }, { 10, 1, 5 } }, { { 5 }, { 23, 1, 13 } } };
    }

    return data;
  }
}
