/*
 * Holds one access log configuration as an immutable Protocol Buffers message: a UTF-8 name (field
 * 1), an optional filter message (field 2), and a oneof that carries either a Struct config (field
 * 3) or an Any typed_config (field 4). The nested Builder collects values through setters or by
 * reading wire tags in its stream mergeFrom, and buildPartial then copies them into a new
 * AccessLog. The static PARSER uses that same builder path for every parseFrom overload. Both
 * classes track the oneof with a case number plus one shared Object slot, and track field presence
 * with bit masks whose bit positions differ between message and builder.
 */
package io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.Any;
import com.google.protobuf.AnyOrBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Struct;
import com.google.protobuf.StructOrBuilder;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog}
 */
public final class AccessLog extends
        com.google.protobuf.GeneratedMessageV3 implements
        AccessLogOrBuilder
{
  private static final long serialVersionUID = 0L;

  // Use AccessLog. newBuilder() to construct.
  private AccessLog ( com.google.protobuf.GeneratedMessageV3.Builder<?> builder )
  {
    // Fields are not set here; the builder's buildPartial0 and buildPartialOneofs fill them in
    // after this constructor returns, and name_ keeps its "" initializer until then.
    super ( builder );
  }

  private AccessLog()
  {
    // Used for DEFAULT_INSTANCE and newInstance; starting name at "" means getName, writeTo and
    // equals never meet a null name.
    name_ = "";
  }

  /**
   * Lets the protobuf runtime create a blank instance; the parameter is never read.
   */
  @Override
  @SuppressWarnings ( { "unused", "Unused" } )
  protected Object newInstance(
          UnusedPrivateParameter unused )
  {
    return new AccessLog();
  }

  /**
   * Comes from the static descriptor in AccesslogProto; the Builder returns the same descriptor,
   * so reflection on either class sees the same fields.
   */
  public static final com.google.protobuf.Descriptors.Descriptor
  getDescriptor()
  {
    return AccesslogProto.internal_static_envoy_config_filter_accesslog_v2_AccessLog_descriptor;
  }

  /**
   * Binds the reflective field accessors to the getters of this class and its Builder the first
   * time it is called, then reuses them.
   */
  protected GeneratedMessageV3.FieldAccessorTable
  internalGetFieldAccessorTable()
  {
    return
            AccesslogProto.internal_static_envoy_config_filter_accesslog_v2_AccessLog_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    AccessLog.class,
                    Builder.class
            );
  }

  /**
   * Only bit 0x1 is used on the message, and it means the filter was set; name presence is judged
   * by emptiness instead of by a bit.
   */
  private int bitField0_;
  /**
   * Holds a Struct when configTypeCase_ is 3 and an Any when it is 4; readers cast by the case
   * number, so the two fields must always change together.
   */
  private Object configType_;
  private int configTypeCase_ = 0;

  /**
   * Names which member of the config_type oneof is set; each constant's number is that member's
   * field number, and 0 means neither is set.
   */
  public enum ConfigTypeCase
          implements com.google.protobuf.Internal.EnumLite, AbstractMessageLite.InternalOneOfEnum
  {
    @Deprecated
    CONFIG( 3 ),
    TYPED_CONFIG( 4 ),
    CONFIGTYPE_NOT_SET( 0 );

    private final int value;

    ConfigTypeCase( int value )
    {
      this.value = value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static ConfigTypeCase valueOf( int value )
    {
      return ConfigTypeCase.forNumber( value );
    }

    public static ConfigTypeCase forNumber( int value )
    {
      // Maps a number back to its case; any number other than 3, 4 or 0 gives null, e.g.
      // forNumber(2) returns null because the filter is not part of the oneof.
      switch ( value )
      {
        case 3:
          return CONFIG;
        case 4:
          return TYPED_CONFIG;
        case 0:
          return CONFIGTYPE_NOT_SET;
        default:
          return null;
      }
    }

    public int getNumber()
    {
      return this.value;
    }
  }

  @Override
  public ConfigTypeCase getConfigTypeCase()
  {
    // Every assignment to configTypeCase_ in this file uses 0, 3 or 4, so this lookup does not
    // return null here.
    return ConfigTypeCase.forNumber(
            configTypeCase_
    );
  }

  public static final int NAME_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a UTF-8 ByteString; getName and getNameBytes swap it to whichever
   * form was last asked for and cache that form. Being volatile, the swapped reference is seen by
   * other threads reading the same message.
   */
  private volatile Object name_ = "";

  /**
   * <pre>
   * The name of the access log extension configuration.
   * </pre>
   *
   * <code>string name = 1;</code>
   *
   * @return The name.
   */
  public String getName()
  {
    // Read once into a local so the instanceof check and the cast act on the same reference even
    // if another thread swaps the field meanwhile.
    Object ref = name_;
    if ( ref instanceof String )
    {
      return (String) ref;
    }
    else
    {
      com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
      // Decodes once and caches the String, so later getName calls skip the decoding step.
      String s = bs.toStringUtf8();
      name_ = s;
      return s;
    }
  }

  /**
   * <pre>
   * The name of the access log extension configuration.
   * </pre>
   *
   * <code>string name = 1;</code>
   *
   * @return The bytes for name.
   */
  public com.google.protobuf.ByteString
  getNameBytes()
  {
    Object ref = name_;
    if ( ref instanceof String )
    {
      // Encodes once and caches the bytes, so writing or hashing the bytes again does not
      // re-encode.
      com.google.protobuf.ByteString b =
              com.google.protobuf.ByteString.copyFromUtf8(
                      (String) ref );
      name_ = b;
      return b;
    }
    else
    {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int FILTER_FIELD_NUMBER = 2;
  /**
   * Null when the filter was never set; getFilter then substitutes the default instance, so only
   * hasFilter tells unset apart from set-to-default.
   */
  private AccessLogFilter filter_;

  /**
   * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
   *
   * @return Whether the filter field is set.
   */
  public boolean hasFilter()
  {
    // This 0x1 bit is set by buildPartial0 when the builder's filter bit 0x2 was on.
    return ( bitField0_ & 0x00000001 ) != 0;
  }

  /**
   * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
   *
   * @return The filter.
   */
  public AccessLogFilter getFilter()
  {
    return filter_ == null
            ? AccessLogFilter.getDefaultInstance()
            : filter_;
  }

  /**
   * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
   */
  public AccessLogFilterOrBuilder
  getFilterOrBuilder()
  {
    // The message cannot change, so it serves as its own read-only view.
    return getFilter();
  }

  public static final int CONFIG_FIELD_NUMBER = 3;

  /**
   * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
   *
   * @return Whether the config field is set.
   * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
   */
  @Deprecated
  public boolean hasConfig()
  {
    // True only while the oneof case is 3; storing typed_config on the builder switches the case
    // and so makes this false.
    return configTypeCase_ == 3;
  }

  /**
   * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
   *
   * @return The config.
   * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
   */
  @Deprecated
  public Struct getConfig()
  {
    // Returns the default Struct instead of null when config is not the active member, so callers
    // need hasConfig to tell the cases apart.
    if ( configTypeCase_ == 3 )
    {
      return (Struct) configType_;
    }
    return Struct.getDefaultInstance();
  }

  /**
   * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
   *
   * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
   */
  @Deprecated
  public StructOrBuilder
  getConfigOrBuilder()
  {
    // The immutable Struct itself is returned as the read-only view, the same object getConfig
    // gives.
    if ( configTypeCase_ == 3 )
    {
      return (Struct) configType_;
    }
    return Struct.getDefaultInstance();
  }

  public static final int TYPED_CONFIG_FIELD_NUMBER = 4;

  /**
   * <code>.google.protobuf.Any typed_config = 4;</code>
   *
   * @return Whether the typedConfig field is set.
   */
  public boolean hasTypedConfig()
  {
    // True only while the oneof case is 4; storing config on the builder switches the case away.
    return configTypeCase_ == 4;
  }

  /**
   * <code>.google.protobuf.Any typed_config = 4;</code>
   *
   * @return The typedConfig.
   */
  public Any getTypedConfig()
  {
    // Returns the default Any when the oneof holds the Struct or nothing, e.g. with case 3 active
    // this gives an empty Any and does not throw.
    if ( configTypeCase_ == 4 )
    {
      return (Any) configType_;
    }
    return Any.getDefaultInstance();
  }

  /**
   * <code>.google.protobuf.Any typed_config = 4;</code>
   */
  public AnyOrBuilder getTypedConfigOrBuilder()
  {
    if ( configTypeCase_ == 4 )
    {
      return (Any) configType_;
    }
    return Any.getDefaultInstance();
  }

  /**
   * Caches the result of isInitialized: -1 means not yet checked, 1 means true, 0 means false.
   */
  private byte memoizedIsInitialized = -1;

  /**
   * The type has no required fields, so the check ends in true and the cached 1 lets later calls
   * return at once.
   */
  @Override
  public final boolean isInitialized()
  {
    byte isInitialized = memoizedIsInitialized;
    if ( isInitialized == 1 )
    {
      return true;
    }
    if ( isInitialized == 0 )
    {
      return false;
    }

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in field-number order: name only when it is not empty, filter only when its bit
   * is set, then the active oneof member, then unknown fields kept from parsing. A filter set to
   * its default is still written as an empty submessage, while an empty name is left out.
   */
  @Override
  public void writeTo(
          com.google.protobuf.CodedOutputStream output ) throws IOException
  {
    if ( !GeneratedMessageV3.isStringEmpty( name_ ) )
    {
      GeneratedMessageV3.writeString( output, 1, name_ );
    }
    if ( ( bitField0_ & 0x00000001 ) != 0 )
    {
      output.writeMessage( 2, getFilter() );
    }

    if ( configTypeCase_ == 3 )
    {
      output.writeMessage(
              3, (Struct) configType_
      );
    }
    if ( configTypeCase_ == 4 )
    {
      output.writeMessage(
              4, (Any) configType_
      );
    }
    // Re-emits fields that parsing did not recognise, so a parse-then-write round trip keeps them.
    getUnknownFields().writeTo( output );
  }

  /**
   * Must count exactly what writeTo writes, field by field under the same conditions; a mismatch
   * would corrupt length prefixes when this message is nested in another. The total is cached in
   * memoizedSize, where -1 means not yet computed.
   */
  @Override
  public int getSerializedSize()
  {
    int size = memoizedSize;
    if ( size != -1 )
    {
      return size;
    }

    size = 0;
    if ( !GeneratedMessageV3.isStringEmpty( name_ ) )
    {
      size += GeneratedMessageV3.computeStringSize(
              1, name_
      );
    }
    if ( ( bitField0_ & 0x00000001 ) != 0 )
    {
      size += CodedOutputStream.computeMessageSize(
              2, getFilter()
      );
    }

    if ( configTypeCase_ == 3 )
    {
      size += CodedOutputStream.computeMessageSize(
              3, (Struct) configType_
      );
    }
    if ( configTypeCase_ == 4 )
    {
      size += CodedOutputStream.computeMessageSize(
              4, (Any) configType_
      );
    }
    // Unknown fields add their own encoded size, matching the final step of writeTo.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Compares by content in this order: name, filter presence and value, oneof case and then the
   * active member, then unknown fields. Any object that is not an AccessLog is handed to the
   * superclass comparison. For example, a message with no filter and one whose filter is set to
   * the default are unequal, because hasFilter differs.
   */
  @Override
  public boolean equals( final Object obj )
  {
    if ( obj == this )
    {
      return true;
    }
    if ( !( obj instanceof AccessLog ) )
    {
      return super.equals( obj );
    }
    AccessLog other = (AccessLog) obj;

    if ( !this.getName()
            .equals( other.getName() ) )
    {
      return false;
    }
    if ( hasFilter() != other.hasFilter() )
    {
      return false;
    }
    if ( hasFilter() )
    {
      if ( !this.getFilter()
              .equals( other.getFilter() ) )
      {
        return false;
      }
    }
    // The cases are compared first, so the switch below can use this message's case for both
    // sides.
    if ( !this.getConfigTypeCase().equals(
            other.getConfigTypeCase()
    ) )
    {
      return false;
    }
    switch ( configTypeCase_ )
    {
      case 3:
        if ( !this.getConfig()
                .equals( other.getConfig() ) )
        {
          return false;
        }
        break;
      case 4:
        if ( !this.getTypedConfig()
                .equals( other.getTypedConfig() ) )
        {
          return false;
        }
        break;
      case 0:
      default:
    }
    if ( !getUnknownFields().equals( other.getUnknownFields() ) )
    {
      return false;
    }
    return true;
  }

  /**
   * Mixes the descriptor hash, then each present field's number and value hash, then the unknown
   * fields; it includes exactly what equals compares, so equal messages hash alike.
   * memoizedHashCode of 0 means not yet computed, so a hash that comes out as 0 is recomputed on
   * every call.
   */
  @Override
  public int hashCode()
  {
    if ( memoizedHashCode != 0 )
    {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = ( 19 * hash ) + getDescriptor().hashCode();
    hash = ( 37 * hash ) + NAME_FIELD_NUMBER;
    hash = ( 53 * hash ) + this.getName()
            .hashCode();
    // An unset filter adds nothing, matching equals, which only compares filters when both are
    // present.
    if ( hasFilter() )
    {
      hash = ( 37 * hash ) + FILTER_FIELD_NUMBER;
      hash = ( 53 * hash ) + this.getFilter()
              .hashCode();
    }
    switch ( configTypeCase_ )
    {
      case 3:
        hash = ( 37 * hash ) + CONFIG_FIELD_NUMBER;
        hash = ( 53 * hash ) + this.getConfig()
                .hashCode();
        break;
      case 4:
        hash = ( 37 * hash ) + TYPED_CONFIG_FIELD_NUMBER;
        hash = ( 53 * hash ) + this.getTypedConfig()
                .hashCode();
        break;
      case 0:
      default:
    }
    hash = ( 29 * hash ) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER; ones without a registry parse with an empty
   * extension registry.
   */
  public static AccessLog parseFrom(
          java.nio.ByteBuffer byteBuffer
  ) throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom( byteBuffer );
  }

  public static AccessLog parseFrom(
          java.nio.ByteBuffer data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom( data, extensionRegistry );
  }

  public static AccessLog parseFrom(
          com.google.protobuf.ByteString data ) throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom( data );
  }

  public static AccessLog parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom( data, extensionRegistry );
  }

  public static AccessLog parseFrom(
          byte[] data ) throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom( data );
  }

  public static AccessLog parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
  {
    return PARSER.parseFrom( data, extensionRegistry );
  }

  public static AccessLog parseFrom(
          InputStream input ) throws IOException
  {
    // parseWithIOException lets stream read errors surface as IOException instead of wrapping them
    // as invalid-data errors.
    return GeneratedMessageV3.parseWithIOException(
            PARSER, input
    );
  }

  public static AccessLog parseFrom(
          InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry ) throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(
            PARSER, input, extensionRegistry
    );
  }

  /**
   * Reads a varint length prefix first and then only that many bytes, so several messages can be
   * read one after another from one stream.
   */
  public static AccessLog parseDelimitedFrom(
          InputStream input ) throws IOException
  {
    return GeneratedMessageV3.parseDelimitedWithIOException(
            PARSER, input
    );
  }

  public static AccessLog parseDelimitedFrom(
          InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry ) throws IOException
  {
    return GeneratedMessageV3.parseDelimitedWithIOException(
            PARSER, input, extensionRegistry
    );
  }

  public static AccessLog parseFrom(
          com.google.protobuf.CodedInputStream input ) throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(
            PARSER, input
    );
  }

  public static AccessLog parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry ) throws IOException
  {
    return GeneratedMessageV3.parseWithIOException(
            PARSER, input, extensionRegistry
    );
  }

  public Builder newBuilderForType()
  {
    return newBuilder();
  }

  /**
   * DEFAULT_INSTANCE.toBuilder() takes the short branch and returns a fresh, empty Builder.
   */
  public static Builder newBuilder()
  {
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static Builder newBuilder(
          AccessLog prototype )
  {
    // Starts empty and merges the prototype in, so the new builder copies its values without
    // sharing mutable state with it.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom( prototype );
  }

  /**
   * The parent is told through onChanged whenever this child builder changes.
   */
  protected Builder newBuilderForType(
          BuilderParent parent )
  {
    return new Builder( parent );
  }

  public Builder toBuilder()
  {
    // Merging the default instance would change nothing, so that case skips the merge.
    return this == DEFAULT_INSTANCE ? new Builder()
            : new Builder().mergeFrom( this );
  }

  public static AccessLog getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public AccessLog getDefaultInstanceForType()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Shared empty message returned by getDefaultInstance; mergeFrom and toBuilder compare against
   * it by identity.
   */
  private static final AccessLog DEFAULT_INSTANCE = new AccessLog();
  /**
   * Parses by merging the input into a fresh builder and returning buildPartial, so fields absent
   * from the input keep their defaults. Every failure path attaches the partly read message to the
   * thrown InvalidProtocolBufferException, so callers can inspect what was read before the error.
   */
  private static final com.google.protobuf.Parser<AccessLog> PARSER =
          new AbstractParser<AccessLog>()
          {
            @Override
            public AccessLog parsePartialFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
            {
              Builder builder = AccessLog.newBuilder();
              try
              {
                builder.mergeFrom( input, extensionRegistry );
              }
              catch ( InvalidProtocolBufferException e )
              {
                // Keeps the original parse error but attaches what was read so far.
                throw e.setUnfinishedMessage( builder.buildPartial() );
              }
              catch ( UninitializedMessageException e )
              {
                // Turns the missing-field error into the same exception type the other paths
                // throw.
                throw e.asInvalidProtocolBufferException()
                        .setUnfinishedMessage( builder.buildPartial() );
              }
              catch ( IOException e )
              {
                // A plain I/O failure is wrapped so parsePartialFrom only ever throws
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException( e )
                        .setUnfinishedMessage( builder.buildPartial() );
              }
              // buildPartial skips the isInitialized check, which for this type always passes
              // anyway.
              return builder.buildPartial();
            }
          };

  public static com.google.protobuf.Parser<AccessLog> parser()
  {
    return PARSER;
  }

  public com.google.protobuf.Parser<AccessLog> getParserForType()
  {
    return PARSER;
  }

  /**
   * Mutable counterpart of AccessLog. A nested message is held either as a plain value or, once
   * its builder has been asked for, inside a SingleFieldBuilderV3. Every change calls onChanged,
   * so a parent builder holding this one as a child knows its cached message is stale.
   */
  public static final class Builder
          extends
            com.google.protobuf.GeneratedMessageV3.Builder<Builder>
          implements
            AccessLogOrBuilder
  {
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor()
    {
      return
              AccesslogProto. internal_static_envoy_config_filter_accesslog_v2_AccessLog_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable()
    {
      // Same accessor table as the message, so reflective setters on the builder reach the typed
      // setters below.
      return AccesslogProto.internal_static_envoy_config_filter_accesslog_v2_AccessLog_fieldAccessorTable
              .ensureFieldAccessorsInitialized( AccessLog.class, Builder.class ) ;
    }

    // Construct using AccessLog.newBuilder()
    private Builder()
    {
      this.maybeForceBuilderInitialization();
    }

    private Builder(
            BuilderParent parent )
    {
      // Registers the parent so this builder's changes are passed up through onChanged.
      super( parent );
      this.maybeForceBuilderInitialization();
    }

    /**
     * The filter field builder is created eagerly only when the runtime flag
     * alwaysUseFieldBuilders is on; otherwise it is made on the first call to getFilterBuilder or
     * the first filter read from a stream.
     */
    private void maybeForceBuilderInitialization()
    {
      if ( com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders )
      {
        this.getFilterFieldBuilder();
      }
    }

    /**
     * Resets to the empty state. The filter builder is disposed and dropped, which detaches it
     * from this parent, while the oneof builders are only cleared and kept; setting
     * configTypeCase_ to 0 makes the getters and buildPartialOneofs ignore them.
     */
    @Override
    public Builder clear()
    {
      super.clear();
      this.bitField0_ = 0;
      this.name_ = "";
      this.filter_ = null;
      if ( this.filterBuilder_ != null )
      {
        this.filterBuilder_.dispose();
        this.filterBuilder_ = null;
      }
      if ( this.configBuilder_ != null )
      {
        this.configBuilder_.clear();
      }
      if ( this.typedConfigBuilder_ != null )
      {
        this.typedConfigBuilder_.clear();
      }
      this.configTypeCase_ = 0;
      this.configType_ = null;
      return this;
    }

    public com.google.protobuf.Descriptors.Descriptor
    getDescriptorForType()
    {
      return AccesslogProto. internal_static_envoy_config_filter_accesslog_v2_AccessLog_descriptor ;
    }

    public AccessLog getDefaultInstanceForType()
    {
      return AccessLog. getDefaultInstance() ;
    }

    /**
     * Adds only the isInitialized check to buildPartial; for this type that check always passes,
     * so no exception is thrown.
     */
    public AccessLog build()
    {
      AccessLog result = this.buildPartial();
      if ( !result.isInitialized() )
      {
        throw
                newUninitializedMessageException( result ) ;
      }
      return result ;
    }

    /**
     * Creates the message, then copies fields into it. buildPartial0 runs only when some presence
     * bit is set; with no bits set, name stays "" and filter stays null from the message's
     * initializers. Oneof members are copied whatever the bits say, and onBuilt marks the builder
     * clean.
     */
    public AccessLog buildPartial()
    {
      final AccessLog result = new AccessLog(this);
      if ( this.bitField0_ != 0 )
      {
        this.buildPartial0(result);
      }
      this.buildPartialOneofs(result);
      this.onBuilt();
      return result;
    }

    /**
     * Maps builder bits to message bits: builder bit 0x1 (name) copies the name and sets no
     * message bit, and builder bit 0x2 (filter) becomes message bit 0x1. Example: builder bits 0x3
     * give message bits 0x1 with both fields copied; builder bits 0x2 give message bits 0x1 and an
     * empty name.
     */
    private void buildPartial0(
            AccessLog result )
    {
      int from_bitField0_ = this.bitField0_;
      int to_bitField0_ = 0;
      if ( ( from_bitField0_ & 0x00000001 ) != 0 )
      {
        result.name_ = this.name_;
      }
      if ( ( from_bitField0_ & 0x00000002 ) != 0 )
      {
        // When a nested builder holds the filter, filter_ is null, so the value is built from the
        // nested builder.
        result.filter_ = filterBuilder_ == null
                ? filter_
                : filterBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      // Uses OR so any bits already on the result are kept.
      result.bitField0_ |= to_bitField0_;
    }

    private void buildPartialOneofs(
            AccessLog result )
    {
      // Copies the case and the slot first; when a nested builder owns the active member, the slot
      // may be null or hold the other member's value, so it is replaced by that builder's built
      // value just below.
      result.configTypeCase_ = this.configTypeCase_;
      result.configType_ = this.configType_;
      if ( this.configTypeCase_ == 3 && this.configBuilder_ != null )
      {
        result.configType_ = this.configBuilder_.build();
      }
      if ( this.configTypeCase_ == 4 && this.typedConfigBuilder_ != null )
      {
        result.configType_ = this.typedConfigBuilder_.build();
      }
    }

    public Builder clone()
    {
      return super.clone();
    }

    /**
     * This and the following reflective setters simply forward to the superclass, which reaches
     * the typed methods through the accessor table.
     */
    public Builder setField(
            Descriptors.FieldDescriptor field,
            Object value )
    {
      return super.setField(
              field, value
      );
    }

    public Builder clearField(
            Descriptors.FieldDescriptor field )
    {
      return super.clearField( field );
    }

    public Builder clearOneof(
            Descriptors.OneofDescriptor oneof )
    {
      return super.clearOneof( oneof );
    }

    public Builder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index,
            Object value )
    {
      return super.setRepeatedField(
              field,
              index,
              value
      );
    }

    public Builder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value )
    {
      return super.addRepeatedField(
              field, value
      );
    }

    /**
     * An AccessLog goes through the typed merge below, which applies the oneof and presence rules;
     * any other message type is merged field by field through reflection in the superclass.
     */
    public Builder
    mergeFrom(
            com.google.protobuf.Message other )
    {
      if ( other instanceof AccessLog )
      {
        return this.mergeFrom(
                (AccessLog) other
        );
      }
      else
      {
        super.mergeFrom( other );
        return this;
      }
    }

    /**
     * Follows proto3 merge rules: a non-empty name replaces ours, a present filter is merged into
     * ours, and the other's oneof member either merges into ours when we hold the same member or
     * replaces whatever we held. Example: we hold config and other holds typed_config;
     * mergeTypedConfig stores the Any, sets case 4, and our Struct is dropped.
     */
    public Builder mergeFrom(
            AccessLog other )
    {
      // Identity check only; an empty AccessLog that is a different object still goes through the
      // steps below and only ends up calling onChanged.
      if ( other == AccessLog.getDefaultInstance() )
      {
        return this;
      }
      if ( !other.getName().isEmpty() )
      {
        // Copies the raw field, keeping its String or ByteString form without converting it.
        this.name_ = other.name_;
        this.bitField0_ |= 0x00000001;
        this.onChanged();
      }
      if ( other.hasFilter() )
      {
        // An unset filter on the other side is skipped, so ours stays as it is.
        this.mergeFilter( other.getFilter() );
      }
      // No default arm is needed, since forNumber on the message's case does not return null.
      switch ( other.getConfigTypeCase() )
      {
        case CONFIG:
          {
            this.mergeConfig( other.getConfig() );
            break ;
          }
        case TYPED_CONFIG:
          {
            this.mergeTypedConfig(
                    other.getTypedConfig()
            );
            break ;
          }
        case CONFIGTYPE_NOT_SET:
          {
            break ;
          }
      }
      this.mergeUnknownFields( other.getUnknownFields() );
      this.onChanged();
      return this;
    }

    /**
     * No field is required, so a builder is always ready for build.
     */
    @Override
    public final boolean isInitialized()
    {
      return true;
    }

    /**
     * Reads tags until the end of input (tag 0) or until parseUnknownField reports an end-group
     * tag. Each tag is the field number shifted left three bits plus wire type 2 for
     * length-delimited data, e.g. 18 = (2 << 3) | 2 for the filter. A filter that appears twice is
     * merged into the same nested builder, and each oneof tag sets the case to its own member.
     */
    public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry ) throws IOException
    {
      // A null registry is rejected before any bytes are read.
      if ( extensionRegistry == null )
      {
        throw
                new NullPointerException() ;
      }
      try
      {
        boolean done = false;
        while ( !done )
        {
          int tag = input.readTag();
          switch ( tag )
          {
            case 0:
              done = true;
              break;
            case 10:
              {
                // readStringRequireUtf8 throws on invalid UTF-8, so a parsed name always decodes
                // cleanly later.
                this.name_ = input.readStringRequireUtf8();
                this.bitField0_ |= 0x00000001;
                break;
              }
            case 18:
              {
                input.readMessage(
                        this.getFilterFieldBuilder()
                                .getBuilder(),
                        extensionRegistry
                );
                // getFilterFieldBuilder does not set the presence bit itself, so it is set here
                // once the filter has been read.
                this.bitField0_ |= 0x00000002;
                break;
              }
            case 26:
              {
                input.readMessage(
                        this.getConfigFieldBuilder()
                                .getBuilder(),
                        extensionRegistry
                );
                // Reading the Struct through getConfigFieldBuilder already made case 3 active;
                // this assignment keeps the case in step with the slot.
                this.configTypeCase_ = 3;
                break;
              }
            case 34:
              {
                input.readMessage(
                        this.getTypedConfigFieldBuilder()
                                .getBuilder(),
                        extensionRegistry
                );
                this.configTypeCase_ = 4;
                break;
              }
            default:
              {
                // an end-group tag or an unparsable field ends the message
                if ( !super.parseUnknownField(
                        input, extensionRegistry, tag
                ) )
                {
                  done = true;
                }
                break;
              }
          }
        }
      }
      catch ( InvalidProtocolBufferException e )
      {
        // If the parse error only wraps an I/O error, the underlying IOException is thrown
        // instead.
        throw e.unwrapIOException();
      }
      finally
      {
        // Runs even when parsing fails partway, because fields may already have changed and a
        // parent builder must still be told.
        this.onChanged();
      }
      return this;
    }

    /**
     * Builder copy of the oneof state; unlike the message, the active member may live in
     * configBuilder_ or typedConfigBuilder_ with this slot left null.
     */
    private int configTypeCase_ = 0;
    private Object configType_;

    public ConfigTypeCase
    getConfigTypeCase()
    {
      return ConfigTypeCase.forNumber(
              this.configTypeCase_
      );
    }

    /**
     * Resets the case and the slot but leaves the nested oneof builders untouched; the getters
     * ignore them until their member becomes active again.
     */
    public Builder clearConfigType()
    {
      this.configTypeCase_ = 0;
      this.configType_ = null;
      this.onChanged();
      return this;
    }

    /**
     * Builder presence bits: 0x1 marks the name set, 0x2 marks the filter set.
     */
    private int bitField0_;
    /**
     * Same String-or-ByteString field as on the message, swapped on read the same way, but not
     * volatile.
     */
    private Object name_ = "";

    /**
     * <pre>
     * The name of the access log extension configuration.
     * </pre>
     *
     * <code>string name = 1;</code>
     *
     * @return The name.
     */
    public String getName()
    {
      // Converts bytes to a String at most once and caches it in the field.
      Object ref = this.name_;
      if ( !( ref instanceof String ) )
      {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.name_ = s;
        return s;
      }
      else
      {
        return (String) ref;
      }
    }

    /**
     * <pre>
     * The name of the access log extension configuration.
     * </pre>
     *
     * <code>string name = 1;</code>
     *
     * @return The bytes for name.
     */
    public com.google.protobuf.ByteString
    getNameBytes()
    {
      // Encodes the String at most once and caches the bytes in the field.
      Object ref = this.name_;
      if ( ref instanceof String )
      {
        com.google.protobuf.ByteString b =
                com.google.protobuf.ByteString.copyFromUtf8(
                        (String) ref );
        this.name_ = b;
        return b;
      }
      else
      {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * <pre>
     * The name of the access log extension configuration.
     * </pre>
     *
     * <code>string name = 1;</code>
     *
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
            String value )
    {
      // Null is rejected at once; an empty string is accepted and writeTo simply leaves it out.
      if ( value == null )
      {
        throw new NullPointerException();
      }
      this.name_ = value;
      this.bitField0_ |= 0x00000001;
      this.onChanged();
      return this;
    }

    /**
     * <pre>
     * The name of the access log extension configuration.
     * </pre>
     *
     * <code>string name = 1;</code>
     *
     * @return This builder for chaining.
     */
    public Builder clearName()
    {
      // Takes the empty name from the default instance and clears the bit, so buildPartial copies
      // no name and the message keeps its initial "".
      this.name_ = getDefaultInstance().getName();
      this.bitField0_ &= ~0x00000001;
      this.onChanged();
      return this;
    }

    /**
     * <pre>
     * The name of the access log extension configuration.
     * </pre>
     *
     * <code>string name = 1;</code>
     *
     * @param value The bytes for name to set.
     * @return This builder for chaining.
     */
    public Builder setNameBytes(
            ByteString value )
    {
      if ( value == null )
      {
        throw new NullPointerException();
      }
      // Throws IllegalArgumentException when the bytes are not valid UTF-8, so the name always
      // decodes as text.
      checkByteStringIsUtf8( value );

      this.name_ = value;
      this.bitField0_ |= 0x00000001;
      this.onChanged();
      return this;
    }

    /**
     * Plain value of the filter, used while no filter builder exists; once getFilterFieldBuilder
     * runs, this field is set to null and filterBuilder_ holds the value.
     */
    private AccessLogFilter filter_;
    private com.google.protobuf.SingleFieldBuilderV3<
            AccessLogFilter,
            AccessLogFilter.Builder,
            AccessLogFilterOrBuilder> filterBuilder_;

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     *
     * @return Whether the filter field is set.
     */
    public boolean hasFilter()
    {
      // Builder bit 0x2 marks the filter, unlike bit 0x1 on the message.
      return ( this.bitField0_ & 0x00000002 ) != 0;
    }

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     *
     * @return The filter.
     */
    public AccessLogFilter getFilter()
    {
      // Reads from whichever holder is in use; when neither holds a value, the default instance is
      // returned instead of null.
      if ( this.filterBuilder_ == null )
      {
        return this.filter_ == null
                ? AccessLogFilter.getDefaultInstance()
                : this.filter_;
      }
      else
      {
        return this.filterBuilder_.getMessage();
      }
    }

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     */
    public Builder setFilter(
            AccessLogFilter value )
    {
      // Null is checked here only when no nested builder exists; otherwise the value goes straight
      // to setMessage.
      if ( this.filterBuilder_ == null )
      {
        if ( value == null )
        {
          throw new NullPointerException();
        }
        this.filter_ = value;
      }
      else
      {
        this.filterBuilder_.setMessage( value );
      }
      this.bitField0_ |= 0x00000002;
      this.onChanged();
      return this;
    }

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     */
    public Builder setFilter(
            AccessLogFilter.Builder builderForValue )
    {
      // The given builder is built at once, so later changes to builderForValue do not reach this
      // builder.
      if ( this.filterBuilder_ == null )
      {
        this.filter_ = builderForValue.build();
      }
      else
      {
        this.filterBuilder_.setMessage(
                builderForValue.build()
        );
      }
      this.bitField0_ |= 0x00000002;
      this.onChanged();
      return this;
    }

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     */
    public Builder mergeFilter(
            AccessLogFilter value )
    {
      // Merges into a filter that is set and not the default instance; otherwise the incoming
      // value simply takes its place. The merge path goes through getFilterBuilder, which moves
      // the value into a nested builder and sets bit 0x2 itself.
      if ( this.filterBuilder_ == null )
      {
        if ( ( this.bitField0_ & 0x00000002 ) != 0
                && this.filter_ != null
                && this.filter_ != AccessLogFilter
                .getDefaultInstance() )
        {
          this.getFilterBuilder().mergeFrom( value );
        }
        else
        {
          this.filter_ = value;
        }
      }
      else
      {
        this.filterBuilder_.mergeFrom( value );
      }
      if ( this.filter_ != null )
      {
        this.bitField0_ |= 0x00000002;
        this.onChanged();
      }
      return this;
    }

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     */
    public Builder clearFilter()
    {
      // Clears the bit and drops both holders; disposing the nested builder detaches it from this
      // parent.
      this.bitField0_ = ( this.bitField0_ & ~0x00000002 );
      this.filter_ = null;
      if ( this.filterBuilder_ != null )
      {
        this.filterBuilder_.dispose();
        this.filterBuilder_ = null;
      }
      this.onChanged();
      return this;
    }

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     */
    public AccessLogFilter.Builder getFilterBuilder()
    {
      // Marks the filter present before handing out its builder, so asking for the builder alone
      // makes hasFilter true. Example: calling getFilterBuilder and making no edits yields a
      // message whose filter is set to the default, and writeTo emits an empty field 2.
      this.bitField0_ |= 0x00000002;
      this.onChanged();
      return this.getFilterFieldBuilder()
              .getBuilder();
    }

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     */
    public AccessLogFilterOrBuilder
    getFilterOrBuilder()
    {
      // With a nested builder, it returns that builder's live view, which reflects later edits.
      if ( this.filterBuilder_ != null )
      {
        return this.filterBuilder_.getMessageOrBuilder();
      }
      else
      {
        return this.filter_ == null
                ? AccessLogFilter.getDefaultInstance()
                : this.filter_;
      }
    }

    /**
     * <code>.envoy.config.filter.accesslog.v2.AccessLogFilter filter = 2;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            AccessLogFilter,
            AccessLogFilter.Builder,
            AccessLogFilterOrBuilder>
    getFilterFieldBuilder()
    {
      // On first use, moves the current filter (or the default, if unset) into a new
      // SingleFieldBuilderV3 tied to this builder as parent, then sets filter_ to null, so from
      // then on only filterBuilder_ holds the value.
      if ( this.filterBuilder_ == null )
      {
        this.filterBuilder_ =
                new com.google.protobuf.SingleFieldBuilderV3<>(
                        this.getFilter(),
                        this.getParentForChildren(),
                        this.isClean() );
        this.filter_ = null;
      }
      return this.filterBuilder_;
    }

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     *
     * @return Whether the config field is set.
     * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
     */
    @Deprecated
    public boolean hasConfig()
    {
      // Case 3 is the only test; having a configBuilder_ does not make config set.
      return this.configTypeCase_ == 3;
    }

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     *
     * @return The config.
     * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
     */
    @Deprecated
    public Struct getConfig()
    {
      // A leftover configBuilder_ is read only while case 3 is active; otherwise the default
      // Struct is returned.
      if ( this.configBuilder_ == null )
      {
        if ( this.configTypeCase_ == 3 )
        {
          return (Struct) this.configType_;
        }
        return Struct.getDefaultInstance();
      }
      else
      {
        if ( this.configTypeCase_ == 3 )
        {
          return this.configBuilder_.getMessage();
        }
        return Struct.getDefaultInstance();
      }
    }

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     *
     * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
     */
    @Deprecated
    public Builder setConfig(
            Struct value )
    {
      // Setting case 3 afterwards makes the Struct the active member, so any typed_config held in
      // the shared slot no longer counts.
      if ( this.configBuilder_ == null )
      {
        if ( value == null )
        {
          throw new NullPointerException();
        }
        this.configType_ = value;
        this.onChanged();
      }
      else
      {
        this.configBuilder_.setMessage( value );
      }
      this.configTypeCase_ = 3;
      return this;
    }

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     *
     * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
     */
    @Deprecated
    public Builder setConfig(
            Struct.Builder builderForValue )
    {
      // Builds builderForValue right away, so later edits to it do not reach this builder.
      if ( this.configBuilder_ == null )
      {
        this.configType_ = builderForValue.build();
        this.onChanged();
      }
      else
      {
        this.configBuilder_.setMessage(
                builderForValue.build()
        );
      }
      this.configTypeCase_ = 3;
      return this;
    }

    /**
     * Nested builder for the Struct member; once made, it keeps its content across case switches
     * until cleared or overwritten.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            Struct,
            Struct.Builder,
            StructOrBuilder> configBuilder_;

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     *
     * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
     */
    @Deprecated
    public Builder mergeConfig(
            Struct value )
    {
      // With no nested builder, merges into the current Struct by building a merged copy, unless
      // config is not active or holds the default instance, in which case the value replaces it.
      // With a nested builder, it merges only when case 3 is already active; otherwise it
      // overwrites the builder's content, so nothing left over from an earlier member is merged
      // in.
      if ( this.configBuilder_ == null )
      {
        if ( this.configTypeCase_ == 3
                && this.configType_ != Struct.getDefaultInstance() )
        {
          this.configType_ = Struct.newBuilder(
                  (Struct) this.configType_
          )
                  .mergeFrom( value )
                  .buildPartial();
        }
        else
        {
          this.configType_ = value;
        }
        this.onChanged();
      }
      else
      {
        if ( this.configTypeCase_ == 3 )
        {
          this.configBuilder_.mergeFrom( value );
        }
        else
        {
          this.configBuilder_.setMessage( value );
        }
      }
      this.configTypeCase_ = 3;
      return this;
    }

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     *
     * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
     */
    @Deprecated
    public Builder clearConfig()
    {
      // Only clears the oneof when config is the active member, so a set typed_config is left
      // alone; a nested Struct builder is emptied in every case.
      if ( this.configBuilder_ == null )
      {
        if ( this.configTypeCase_ == 3 )
        {
          this.configTypeCase_ = 0;
          this.configType_ = null;
          this.onChanged();
        }
      }
      else
      {
        if ( this.configTypeCase_ == 3 )
        {
          this.configTypeCase_ = 0;
          this.configType_ = null;
        }
        this.configBuilder_.clear();
      }
      return this;
    }

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     *
     * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
     */
    @Deprecated
    public Struct.Builder getConfigBuilder()
    {
      // Goes through getConfigFieldBuilder, which makes config the active member, so asking for
      // this builder drops any typed_config that was set.
      return this.getConfigFieldBuilder()
              .getBuilder();
    }

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     *
     * @deprecated io.grpc.xds.shaded.io.envoyproxy.envoy.config.filter.accesslog.v2.AccessLog.config is deprecated.
     */
    @Deprecated
    public StructOrBuilder
    getConfigOrBuilder()
    {
      // A nested builder gives a live view while config is active; otherwise the stored Struct or
      // the default is returned.
      if ( ( this.configTypeCase_ == 3 ) && ( this.configBuilder_ != null ) )
      {
        return this.configBuilder_.getMessageOrBuilder();
      }
      else
      {
        if ( this.configTypeCase_ == 3 )
        {
          return (Struct) this.configType_;
        }
        return Struct.getDefaultInstance();
      }
    }

    /**
     * <code>.google.protobuf.Struct config = 3 [deprecated = true];</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            Struct,
            Struct.Builder,
            StructOrBuilder>
    getConfigFieldBuilder()
    {
      // Seeds the new builder from the current Struct when config is active and from the default
      // otherwise, then sets the slot to null so the builder alone owns the value. It sets case 3
      // on every call, even when the builder already existed.
      if ( this.configBuilder_ == null )
      {
        if ( !( this.configTypeCase_ == 3 ) )
        {
          this.configType_ = Struct.getDefaultInstance();
        }
        this.configBuilder_ =
                new com.google.protobuf.SingleFieldBuilderV3<>(
                        (Struct) this.configType_,
                        this.getParentForChildren(),
                        this.isClean() );
        this.configType_ = null;
      }
      this.configTypeCase_ = 3;
      this.onChanged();
      return this.configBuilder_;
    }

    /**
     * Nested builder for the Any member; like configBuilder_, it is created on demand and then
     * kept until cleared.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            Any,
            Any.Builder,
            AnyOrBuilder> typedConfigBuilder_;

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     *
     * @return Whether the typedConfig field is set.
     */
    @Override
    public boolean hasTypedConfig()
    {
      // Case 4 is the only test; having a typedConfigBuilder_ does not make typed_config set.
      return this.configTypeCase_ == 4;
    }

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     *
     * @return The typedConfig.
     */
    @Override
    public Any getTypedConfig()
    {
      // A leftover typedConfigBuilder_ is read only while case 4 is active; otherwise the default
      // Any is returned.
      if ( this.typedConfigBuilder_ == null )
      {
        if ( this.configTypeCase_ == 4 )
        {
          return (Any) this.configType_;
        }
        return Any.getDefaultInstance();
      }
      else
      {
        if ( this.configTypeCase_ == 4 )
        {
          return this.typedConfigBuilder_.getMessage();
        }
        return Any.getDefaultInstance();
      }
    }

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     */
    public Builder setTypedConfig(
            Any value )
    {
      // Setting case 4 afterwards makes the Any the active member, so a Struct in the shared slot
      // no longer counts.
      if ( this.typedConfigBuilder_ == null )
      {
        if ( value == null )
        {
          throw new NullPointerException();
        }
        this.configType_ = value;
        this.onChanged();
      }
      else
      {
        this.typedConfigBuilder_.setMessage( value );
      }
      this.configTypeCase_ = 4;
      return this;
    }

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     */
    public Builder setTypedConfig(
            Any.Builder builderForValue )
    {
      // Builds builderForValue right away, so later edits to it do not reach this builder.
      if ( this.typedConfigBuilder_ == null )
      {
        this.configType_ = builderForValue.build();
        this.onChanged();
      }
      else
      {
        this.typedConfigBuilder_.setMessage(
                builderForValue.build()
        );
      }
      this.configTypeCase_ = 4;
      return this;
    }

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     */
    public Builder mergeTypedConfig(
            Any value )
    {
      // Same pattern as mergeConfig for the Any member. Because both fields of Any are scalars, a
      // merge replaces each of our fields with the incoming one whenever the incoming field is not
      // empty, and keeps ours otherwise.
      if ( this.typedConfigBuilder_ == null )
      {
        if ( this.configTypeCase_ == 4
                && this.configType_ != Any.getDefaultInstance() )
        {
          this.configType_ = Any.newBuilder(
                  (Any) this.configType_
          )
                  .mergeFrom( value )
                  .buildPartial();
        }
        else
        {
          this.configType_ = value;
        }
        this.onChanged();
      }
      else
      {
        if ( this.configTypeCase_ == 4 )
        {
          this.typedConfigBuilder_.mergeFrom( value );
        }
        else
        {
          this.typedConfigBuilder_.setMessage( value );
        }
      }
      this.configTypeCase_ = 4;
      return this;
    }

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     */
    public Builder clearTypedConfig()
    {
      // Only clears the oneof when typed_config is the active member; a nested Any builder is
      // emptied in every case.
      if ( this.typedConfigBuilder_ == null )
      {
        if ( this.configTypeCase_ == 4 )
        {
          this.configTypeCase_ = 0;
          this.configType_ = null;
          this.onChanged();
        }
      }
      else
      {
        if ( this.configTypeCase_ == 4 )
        {
          this.configTypeCase_ = 0;
          this.configType_ = null;
        }
        this.typedConfigBuilder_.clear();
      }
      return this;
    }

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     */
    public Any.Builder getTypedConfigBuilder()
    {
      // Goes through getTypedConfigFieldBuilder, which makes typed_config the active member and so
      // drops any config that was set.
      return this.getTypedConfigFieldBuilder()
              .getBuilder();
    }

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     */
    public AnyOrBuilder getTypedConfigOrBuilder()
    {
      // A nested builder gives a live view while typed_config is active; otherwise the stored Any
      // or the default is returned.
      if ( ( this.configTypeCase_ == 4 ) && ( this.typedConfigBuilder_ != null ) )
      {
        return this.typedConfigBuilder_.getMessageOrBuilder();
      }
      else
      {
        if ( this.configTypeCase_ == 4 )
        {
          return (Any) this.configType_;
        }
        return Any.getDefaultInstance();
      }
    }

    /**
     * <code>.google.protobuf.Any typed_config = 4;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
            Any,
            Any.Builder,
            AnyOrBuilder>
    getTypedConfigFieldBuilder()
    {
      // Seeds the new builder from the current Any when typed_config is active and from the
      // default otherwise, then sets the slot to null so the builder alone owns the value; it sets
      // case 4 on every call.
      if ( this.typedConfigBuilder_ == null )
      {
        if ( !( this.configTypeCase_ == 4 ) )
        {
          this.configType_ = Any.getDefaultInstance();
        }
        this.typedConfigBuilder_ =
                new com.google.protobuf.SingleFieldBuilderV3<>(
                        (Any) this.configType_,
                        this.getParentForChildren(),
                        this.isClean() );
        this.configType_ = null;
      }
      this.configTypeCase_ = 4;
      this.onChanged();
      return this.typedConfigBuilder_;
    }

    /**
     * Replaces all unknown fields, which writeTo on the built message writes out after the known
     * fields.
     */
    @Override
    public final Builder setUnknownFields(
            final com.google.protobuf.UnknownFieldSet unknownFields )
    {
      return super.setUnknownFields( unknownFields );
    }

    /**
     * Adds to the unknown fields already held; the typed mergeFrom uses this to carry the other
     * message's unknown fields over.
     */
    @Override
    public final Builder mergeUnknownFields(
            final com.google.protobuf.UnknownFieldSet unknownFields )
    {
      return super.mergeUnknownFields( unknownFields );
    }
  }
}
