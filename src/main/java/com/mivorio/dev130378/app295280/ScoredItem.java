/*
 * Pairs a resolved activity with a float weight so that lists of these items sort highest weight
 * first. Comparison, equality and hash all use only weight. Two items with different resolveInfo
 * but equal weight are therefore equal.
 */
package com.mivorio.dev130378.app295280;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ScoredItem implements Comparable {
    final AppListOwner owner;
    public final ResolveInfo resolveInfo;
    /**
     * Mutable and not set by the constructor, so it is 0.0 until assigned.
     */
    public float weight;

    public ScoredItem( AppListOwner owner, ResolveInfo resolveInfo ) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    // Orders by weight, highest first
    @Override
    public final int compareTo( Object o1 ) {
        // For non-negative weights a larger float has larger int bits, so the result is positive
        // when the other item is heavier; e.g. this at 1.0 and other at 2.0 puts this after other.
        return Float.floatToIntBits( ((ScoredItem) o1).weight ) - Float.floatToIntBits( weight );
    }

    @Override
    public final boolean equals( Object obj ) {
        if( this == obj ) return true;
        if( obj == null ) return false;
        if( getClass() != obj.getClass() ) return false;

        ScoredItem other = (ScoredItem) obj;
        if( Float.floatToIntBits( weight) != Float.floatToIntBits( other.weight) ) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + Float.floatToIntBits( weight );
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "[" );

        sb.append( "resolveInfo:" ).append( resolveInfo.toString() );
        // BigDecimal prints the float's exact binary value, e.g. 0.1f shows as
        // 0.100000001490116119384765625.
        sb.append( "; weight:" ).append( new BigDecimal( weight ) );

        sb.append( "]" );
        return sb.toString();
    }

}
