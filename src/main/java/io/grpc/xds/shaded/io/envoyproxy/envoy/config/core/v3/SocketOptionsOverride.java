/*
 * Represents a protocol buffer message whose only declared field is a repeated list of
 * SocketOption messages, field number 1. The immutable message class holds that list, along with
 * cached serialized size and hash code, and writes the list to the wire in order. The nested
 * Builder collects elements either in a plain list (socketOptions_ plus a bit in bitField0_ saying
 * whether the list is a private mutable copy) or in a RepeatedFieldBuilderV3 once nested element
 * builders are requested; each Builder accessor branches on which form is active. Parsing runs
 * from PARSER through a fresh Builder's stream mergeFrom and ends in buildPartial, which hands the
 * list over to the new message.
 */
package io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.SocketOptionsOverride}
 */
public final class SocketOptionsOverride extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.SocketOptionsOverride)
    SocketOptionsOverrideOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SocketOptionsOverride.newBuilder() to construct.
  private SocketOptionsOverride(GeneratedMessageV3.Builder<?> builder) {
    // socketOptions_ is left unset here; Builder.buildPartial assigns it through
    // buildPartialRepeatedFields right after this constructor returns.
    super(builder);
  }
  private SocketOptionsOverride() {
    // Starts from the shared immutable empty list, so the getters below never see null, for
    // DEFAULT_INSTANCE and for instances made through newInstance.
    socketOptions_ = java.util.Collections.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Gives the runtime a blank instance to fill, built by the constructor that sets the empty
    // list.
    return new SocketOptionsOverride();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return SocketOptionProto.internal_static_envoy_config_core_v3_SocketOptionsOverride_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds reflective field access to this class and Builder the first time it is needed; later
    // calls reuse the initialized table.
    return SocketOptionProto.internal_static_envoy_config_core_v3_SocketOptionsOverride_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SocketOptionsOverride.class, Builder.class);
  }

  /**
   * Field number 1 is also used in hashCode, and it gives the wire tag 10 that the Builder's parse
   * loop matches.
   */
  public static final int SOCKET_OPTIONS_FIELD_NUMBER = 1;
  /**
   * The list held by a built message: the shared empty list, a list adopted from another message,
   * an unmodifiable wrapper made by the builder, or the list built by a RepeatedFieldBuilderV3.
   */
  @SuppressWarnings("serial")
  private List<SocketOption> socketOptions_;
  /**
   * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
   */
  @Override
  public List<SocketOption> getSocketOptionsList() {
    // Returns the internal list object itself, so the same list may be shared with the builder
    // that made it or with other messages.
    return socketOptions_;
  }
  /**
   * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
   */
  @Override
  public List<? extends SocketOptionOrBuilder>
      getSocketOptionsOrBuilderList() {
    // The same list, typed as a list of the read-only interface.
    return socketOptions_;
  }
  /**
   * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
   */
  @Override
  public int getSocketOptionsCount() {
    return socketOptions_.size();
  }
  /**
   * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
   */
  @Override
  public SocketOption getSocketOptions(int index) {
    // An index outside 0..size-1 fails with the List's IndexOutOfBoundsException.
    return socketOptions_.get(index);
  }
  /**
   * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
   */
  @Override
  public SocketOptionOrBuilder getSocketOptionsOrBuilder(
      int index) {
    return socketOptions_.get(index);
  }

  /**
   * Cache for isInitialized: -1 not yet computed, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No required fields are checked here, so the first call records 1 and every call returns
    // true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws java.io.IOException {
    // Each element is written as its own length-delimited field 1 record, in list order, so
    // parsing the bytes rebuilds the same order.
    for (int i = 0; i < socketOptions_.size(); i++) {
      output.writeMessage(1, socketOptions_.get(i));
    }
    // Fields read earlier that this message does not declare are written back out, so parsing and
    // then writing keeps them.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; the cached value stays valid because a built message's contents
    // do not change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < socketOptions_.size(); i++) {
      // Counts the tag, the length varint and the nested bytes; for example, a 5-byte option costs
      // 1 byte for tag 10, 1 byte for the length and 5 bytes of body, 7 in all.
      size += CodedOutputStream.computeMessageSize(1, socketOptions_.get(i));
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SocketOptionsOverride)) {
      // An object of another type is handed to the superclass comparison rather than treated as
      // unequal.
      return super.equals(obj);
    }
    SocketOptionsOverride other = (SocketOptionsOverride) obj;

    // List equality compares elements pairwise in order, so the same options in a different order
    // are not equal.
    if (!getSocketOptionsList()
        .equals(other.getSocketOptionsList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 doubles as "not computed", so a hash that really comes out as 0 is recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The hash mixes the descriptor, then the field only when it has elements, then the unknown
    // fields. Equal messages get equal hashes because equals compares the same parts.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (getSocketOptionsCount() > 0) {
      hash = (37 * hash) + SOCKET_OPTIONS_FIELD_NUMBER;
      hash = (53 * hash) + getSocketOptionsList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static SocketOptionsOverride parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // All byte-based overloads delegate to PARSER, which checks the result is initialized and
    // reports bad input as InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static SocketOptionsOverride parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SocketOptionsOverride parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SocketOptionsOverride parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SocketOptionsOverride parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SocketOptionsOverride parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SocketOptionsOverride parseFrom(InputStream input)
      throws IOException {
    // The stream overloads go through parseWithIOException, so a read failure from the stream
    // surfaces as a plain IOException.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SocketOptionsOverride parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static SocketOptionsOverride parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first and then parses exactly that many bytes, matching the
    // output of writeDelimitedTo.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static SocketOptionsOverride parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SocketOptionsOverride parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SocketOptionsOverride parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // A builder taken from the empty default instance starts with no elements.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SocketOptionsOverride prototype) {
    // Copies the prototype's elements and unknown fields into a fresh builder; later edits
    // copy-on-write before touching the shared list.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to merge, so it gets a bare Builder without going through
    // mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports its changes upward, so it can be nested inside an enclosing
    // message's builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.SocketOptionsOverride}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.SocketOptionsOverride)
      SocketOptionsOverrideOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message type, exposed on the builder for reflective use.
      return SocketOptionProto.internal_static_envoy_config_core_v3_SocketOptionsOverride_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SocketOptionProto.internal_static_envoy_config_core_v3_SocketOptionsOverride_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SocketOptionsOverride.class, Builder.class);
    }

    // Construct using io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.SocketOptionsOverride.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      // The parent is told of changes through onChanged once this builder has been built.
      super(parent);
    }
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      // In list mode the shared empty list replaces the current one. In field-builder mode
      // socketOptions_ must stay null because the field builder owns the elements, so the field
      // builder is cleared instead.
      if (socketOptionsBuilder_ == null) {
        socketOptions_ = java.util.Collections.emptyList();
      } else {
        socketOptions_ = null;
        socketOptionsBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return SocketOptionProto.internal_static_envoy_config_core_v3_SocketOptionsOverride_descriptor;
    }

    @Override
    public SocketOptionsOverride getDefaultInstanceForType() {
      return SocketOptionsOverride.getDefaultInstance();
    }

    @Override
    public SocketOptionsOverride build() {
      // Because isInitialized on this message always returns true, build never throws here and
      // produces the same result as buildPartial.
      SocketOptionsOverride result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SocketOptionsOverride buildPartial() {
      SocketOptionsOverride result = new SocketOptionsOverride(this);
      // The repeated field is handed over first; buildPartial0 runs only when some bit is set, and
      // its body is empty.
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      // Marks the builder as built, which affects whether later changes are reported to a parent.
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(SocketOptionsOverride result) {
      if (socketOptionsBuilder_ == null) {
        // If the builder owns a mutable ArrayList, the message gets an unmodifiable wrapper and
        // the bit is cleared, so the next edit to the builder copies first. For example, after
        // adding two options and building, adding a third makes a new 3-element list while the
        // message keeps its 2.
        if (((bitField0_ & 0x00000001) != 0)) {
          socketOptions_ = java.util.Collections.unmodifiableList(socketOptions_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.socketOptions_ = socketOptions_;
      } else {
        // In field-builder mode the field builder assembles the list of built elements.
        result.socketOptions_ = socketOptionsBuilder_.build();
      }
    }

    /**
     * Does nothing; bit 0x1 concerns only the repeated list, which buildPartialRepeatedFields
     * already handled.
     */
    private void buildPartial0(SocketOptionsOverride result) {
    }

    @Override
    public Builder clone() {
      // These overrides only narrow the return type to Builder; the superclass does the reflective
      // work.
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A message of this exact type takes the typed merge below; any other message goes through
      // the superclass's field-by-field reflective merge.
      if (other instanceof SocketOptionsOverride) {
        return mergeFrom((SocketOptionsOverride)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SocketOptionsOverride other) {
      // Merging the default instance changes nothing, so it returns early without even calling
      // onChanged.
      if (other == SocketOptionsOverride.getDefaultInstance()) return this;
      if (socketOptionsBuilder_ == null) {
        if (!other.socketOptions_.isEmpty()) {
          // When this builder has no elements, it adopts the other message's list by reference and
          // clears the bit, so any later edit copies that list instead of changing the other
          // message.
          if (socketOptions_.isEmpty()) {
            socketOptions_ = other.socketOptions_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            // Otherwise the builder makes its own copy and appends the other message's elements
            // after its own, keeping the order ours then theirs.
            ensureSocketOptionsIsMutable();
            socketOptions_.addAll(other.socketOptions_);
          }
          onChanged();
        }
      } else {
        if (!other.socketOptions_.isEmpty()) {
          // An empty field builder is dropped in favour of adopting the other list directly. A new
          // field builder is created only when the global alwaysUseFieldBuilders flag is set;
          // otherwise the builder drops back to list mode.
          if (socketOptionsBuilder_.isEmpty()) {
            socketOptionsBuilder_.dispose();
            socketOptionsBuilder_ = null;
            socketOptions_ = other.socketOptions_;
            bitField0_ = (bitField0_ & ~0x00000001);
            socketOptionsBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getSocketOptionsFieldBuilder() : null;
          } else {
            // A non-empty field builder appends the other message's elements at its end.
            socketOptionsBuilder_.addAllMessages(other.socketOptions_);
          }
        }
      }
      // Unknown fields from the other message are merged in as well, and then the parent is
      // notified.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // There are no required fields to check, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 shifted left by three bits with wire type 2 (length-delimited),
            // following the protobuf encoding rule.
            case 10: {
              // Each occurrence is parsed on its own and appended, so several field-1 records in
              // the input add up to one list in arrival order.
              SocketOption m =
                  input.readMessage(
                      SocketOption.parser(),
                      extensionRegistry);
              if (socketOptionsBuilder_ == null) {
                ensureSocketOptionsIsMutable();
                socketOptions_.add(m);
              } else {
                socketOptionsBuilder_.addMessage(m);
              }
              break;
            } // case 10
            default: {
              // Unrecognized tags are kept in the unknown field set. A false result means an
              // end-group tag was read, which stops this message's parsing.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the exception wraps an IOException, that underlying IOException is thrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, because elements appended before the failure stay in the
        // builder and the parent must hear of them.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 set means socketOptions_ is an ArrayList owned only by this builder and may be
     * changed in place. When clear, the list may be shared (the empty list, another message's
     * list, or one already handed to a built message).
     */
    private int bitField0_;

    /**
     * Used only while socketOptionsBuilder_ is null; it is set to null once the field builder
     * takes over.
     */
    private List<SocketOption> socketOptions_ =
      java.util.Collections.emptyList();
    private void ensureSocketOptionsIsMutable() {
      // Copy-on-write: a possibly shared list is copied into a new ArrayList once, and then the
      // bit is set so later edits skip the copy.
      if (!((bitField0_ & 0x00000001) != 0)) {
        socketOptions_ = new ArrayList<SocketOption>(socketOptions_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Stays null until a nested element builder is requested. Once set, it holds the elements, so
     * every accessor below checks it first.
     */
    private RepeatedFieldBuilderV3<
        SocketOption, SocketOption.Builder, SocketOptionOrBuilder> socketOptionsBuilder_;

    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public List<SocketOption> getSocketOptionsList() {
      if (socketOptionsBuilder_ == null) {
        // An unmodifiable view, so callers cannot change a list the bit says may be shared.
        return java.util.Collections.unmodifiableList(socketOptions_);
      } else {
        return socketOptionsBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public int getSocketOptionsCount() {
      if (socketOptionsBuilder_ == null) {
        return socketOptions_.size();
      } else {
        return socketOptionsBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public SocketOption getSocketOptions(int index) {
      if (socketOptionsBuilder_ == null) {
        return socketOptions_.get(index);
      } else {
        return socketOptionsBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder setSocketOptions(
        int index, SocketOption value) {
      if (socketOptionsBuilder_ == null) {
        // In list mode a null element is rejected before the list is copied or changed.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSocketOptionsIsMutable();
        socketOptions_.set(index, value);
        onChanged();
      } else {
        socketOptionsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder setSocketOptions(
        int index, SocketOption.Builder builderForValue) {
      if (socketOptionsBuilder_ == null) {
        ensureSocketOptionsIsMutable();
        // The passed builder is built at this call, so later changes to that builder do not reach
        // this list.
        socketOptions_.set(index, builderForValue.build());
        onChanged();
      } else {
        socketOptionsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder addSocketOptions(SocketOption value) {
      if (socketOptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSocketOptionsIsMutable();
        socketOptions_.add(value);
        onChanged();
      } else {
        socketOptionsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder addSocketOptions(
        int index, SocketOption value) {
      if (socketOptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSocketOptionsIsMutable();
        socketOptions_.add(index, value);
        onChanged();
      } else {
        socketOptionsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder addSocketOptions(
        SocketOption.Builder builderForValue) {
      if (socketOptionsBuilder_ == null) {
        ensureSocketOptionsIsMutable();
        socketOptions_.add(builderForValue.build());
        onChanged();
      } else {
        socketOptionsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder addSocketOptions(
        int index, SocketOption.Builder builderForValue) {
      if (socketOptionsBuilder_ == null) {
        ensureSocketOptionsIsMutable();
        socketOptions_.add(index, builderForValue.build());
        onChanged();
      } else {
        socketOptionsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder addAllSocketOptions(
        Iterable<? extends SocketOption> values) {
      if (socketOptionsBuilder_ == null) {
        ensureSocketOptionsIsMutable();
        // Appends each value in iteration order to the builder's own mutable copy.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, socketOptions_);
        onChanged();
      } else {
        socketOptionsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder clearSocketOptions() {
      if (socketOptionsBuilder_ == null) {
        // Swaps in the shared empty list rather than clearing in place, because the current list
        // may be shared with a built message.
        socketOptions_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        socketOptionsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public Builder removeSocketOptions(int index) {
      if (socketOptionsBuilder_ == null) {
        ensureSocketOptionsIsMutable();
        // Later elements shift down by one; an index out of range fails with the list's exception.
        socketOptions_.remove(index);
        onChanged();
      } else {
        socketOptionsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public SocketOption.Builder getSocketOptionsBuilder(
        int index) {
      // Switches the builder into field-builder mode if it is not already in it; edits made
      // through the returned builder change this list.
      return getSocketOptionsFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public SocketOptionOrBuilder getSocketOptionsOrBuilder(
        int index) {
      if (socketOptionsBuilder_ == null) {
        // In list mode the stored message itself serves as the read-only view.
        return socketOptions_.get(index);  } else {
        return socketOptionsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public List<? extends SocketOptionOrBuilder>
         getSocketOptionsOrBuilderList() {
      if (socketOptionsBuilder_ != null) {
        return socketOptionsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(socketOptions_);
      }
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public SocketOption.Builder addSocketOptionsBuilder() {
      // Appends a default SocketOption and returns its builder; values set through that builder
      // become the new last element.
      return getSocketOptionsFieldBuilder().addBuilder(
          SocketOption.getDefaultInstance());
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public SocketOption.Builder addSocketOptionsBuilder(
        int index) {
      return getSocketOptionsFieldBuilder().addBuilder(
          index, SocketOption.getDefaultInstance());
    }
    /**
     * <code>repeated .envoy.config.core.v3.SocketOption socket_options = 1;</code>
     */
    public List<SocketOption.Builder>
         getSocketOptionsBuilderList() {
      return getSocketOptionsFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        SocketOption, SocketOption.Builder, SocketOptionOrBuilder>
        getSocketOptionsFieldBuilder() {
      if (socketOptionsBuilder_ == null) {
        // The field builder takes over the current list, together with the bit saying whether that
        // list is owned and mutable, the parent to notify and the current clean state.
        // socketOptions_ is then nulled so only the field builder holds the elements.
        socketOptionsBuilder_ = new RepeatedFieldBuilderV3<
            SocketOption, SocketOption.Builder, SocketOptionOrBuilder>(
                socketOptions_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        socketOptions_ = null;
      }
      return socketOptionsBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    // @@protoc_insertion_point(builder_scope:io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.SocketOptionsOverride)
  }

  // @@protoc_insertion_point(class_scope:io.grpc.xds.shaded.io.envoyproxy.envoy.config.core.v3.SocketOptionsOverride)
  private static final SocketOptionsOverride DEFAULT_INSTANCE;
  static {
    // The single empty instance returned by getDefaultInstance, compared by identity in toBuilder
    // and mergeFrom.
    DEFAULT_INSTANCE = new SocketOptionsOverride();
  }

  public static SocketOptionsOverride getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<SocketOptionsOverride>
      PARSER = new AbstractParser<SocketOptionsOverride>() {
    @Override
    public SocketOptionsOverride parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts a fresh builder, so nothing carries over between calls.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The elements read before the failure are attached to the exception as an unfinished
        // message, so callers can inspect them.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // An uninitialized-message failure is reported as InvalidProtocolBufferException, carrying
        // the partial result like the other cases.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other read failure is wrapped in the same way, so parsePartialFrom throws only
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check; AbstractParser's parseFrom variants run that
      // check after this returns.
      return builder.buildPartial();
    }
  };

  public static Parser<SocketOptionsOverride> parser() {
    // A single parser instance is shared for every parse of this type.
    return PARSER;
  }

  @Override
  public Parser<SocketOptionsOverride> getParserForType() {
    return PARSER;
  }

  @Override
  public SocketOptionsOverride getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
