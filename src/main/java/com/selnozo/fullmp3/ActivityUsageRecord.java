/*
 * Holds one usage entry: a component name, a long time and a float weight, all fixed at
 * construction. Equality and hashing cover all three fields and accept a null component. The
 * String constructor parses a flattened component name and passes it on to the main constructor.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityUsageRecord
{
  public final ComponentName component;
  public final long time;
  public final float weight;

  public ActivityUsageRecord(ComponentName component, long time, float weight)
  {
    this.component = component;
    this.time = time;
    this.weight = weight;
  }

  public ActivityUsageRecord(String flattenedComponent, long time, float weight)
  {
    // ComponentName.unflattenFromString returns null for a string without a slash, so component
    // can be null; equals and hashCode both handle that case.
    this(ComponentName.unflattenFromString(flattenedComponent), time, weight);
  }

  public final boolean equals(Object object)
  {
    if (this == object)
      return true;
    if (object == null)
      return false;
    if (getClass() != object.getClass())
      return false;
    ActivityUsageRecord other = (ActivityUsageRecord)object;
    if (this.component == null)
    {
      if (other.component != null)
        return false;
    }
    else if (!this.component.equals(other.component))
    {
      return false;
    }
    if (this.time != other.time)
      return false;
    // Comparing floatToIntBits rather than using == makes NaN equal to itself and keeps 0.0f apart
    // from -0.0f, which matches hashCode.
    return Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight);
  }

  public final int hashCode()
  {
    int componentHash;
    if (this.component == null)
      componentHash = 0;
    else
      componentHash = this.component.hashCode();
    // This is the usual 31-based chain starting from 1: first 31 + componentHash, then times 31
    // plus timeHash, then times 31 plus the weight bits.
    int j = 31 * (componentHash + 31);
    // XORs the high 32 bits of time into the low 32 bits, as Long.hashCode does.
    int timeHash = (int)(this.time ^ this.time >>> 32);
    return 31 * (j + timeHash) + Float.floatToIntBits(this.weight);
  }

  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append("; activity:").append(this.component);
    builder.append("; time:").append(this.time);
    // new BigDecimal(float) widens the weight to double and prints its exact binary value, so 0.1f
    // prints as 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(this.weight));
    builder.append("]");
    return builder.toString();
  }
}
