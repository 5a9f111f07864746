/*
 * Immutable value that pairs an Android component name with a time and a float weight, with
 * value-based equality, hashing and a debug string.
 */
package com.mivorio.dev130378.app295280;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Component weight
 */
public final class ComponentWeight {

    /**
     * Component name
     */
    public final ComponentName component;

    /**
     * Time value
     */
    public final long time;

    /**
     * Weight value
     */
    public final float weight;

    /**
     * Creates a new component weight.
     * @param component the component whose weight is given
     * @param time a time value
     * @param weight a weight value
     */
    public ComponentWeight( ComponentName component, long time, float weight )
    {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * The string is parsed by ComponentName.unflattenFromString, which yields null for a string
     * without a slash, and equals and hashCode accept a null component.
     */
    public ComponentWeight( String componentName, long time, float weight )
    {
        this( ComponentName.unflattenFromString( componentName ), time, weight );
    }

    public @Override boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        if( obj == null )
        {
            return false;
        }
        if( getClass() != obj.getClass() )
        {
            return false;
        }
        ComponentWeight other = (ComponentWeight) obj;
        if( component == null )
        {
            if( other.component != null )
            {
                return false;
            }
        }
        else if( !component.equals( other.component ) )
        {
            return false;
        }
        if( time != other.time )
        {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f distinct, which
        // matches hashCode.
        if( Float.floatToIntBits( weight ) != Float.floatToIntBits( other.weight ) )
        {
            return false;
        }
        return true;
    }

    public @Override int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes the same three fields that equals compares, so equal objects get equal hashes.
        result = prime * result + ( ( component == null ) ? 0 : component.hashCode() );
        // Folds the high 32 bits of time into the low ones, as Long.hashCode does.
        result = prime * result + (int) ( time ^ ( time >>> 32 ) );
        result = prime * result + Float.floatToIntBits( weight );
        return result;
    }

    public @Override String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "[" );
        builder.append( "; activity:" ).append( component );
        builder.append( "; time:" ).append( time );
        // BigDecimal prints the float's exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append( "; weight:" ).append( new BigDecimal( weight ) );
        builder.append( "]" );
        return builder.toString();
    }

}
