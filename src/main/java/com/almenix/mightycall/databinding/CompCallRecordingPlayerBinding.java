/*
 * Binds the views of the comp_call_recording_player layout to typed fields, so callers can reach
 * them without doing their own lookups. Both inflate overloads inflate the layout, optionally add
 * it to a parent, and hand the root to bind; bind can also be called directly on a view that was
 * inflated elsewhere. bind looks up each required child by id in a fixed order. It returns a fully
 * populated instance only when every lookup succeeds, and otherwise throws, naming the first id it
 * could not find. The root must be a ConstraintLayout, and it also fills the parent-container
 * field.
 */
package com.almenix.mightycall.databinding;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.almenix.mightycall.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.masoudss.lib.WaveformSeekBar;

/**
 * Instances come only from bind through the private constructor, and bind checks every looked-up
 * child for null before constructing, so each looked-up field of an instance refers to a view in
 * the bound hierarchy.
 */
public final class CompCallRecordingPlayerBinding implements ViewBinding {
   /**
    * Kept private and exposed through getRoot; bind stores the same object here and in
    * callRecordingPlayerParentContainer, so the two fields always refer to one view.
    */
   private final ConstraintLayout rootView;

   /**
    * Like every field below, it is final and set once in the constructor; binding a different view
    * hierarchy needs a new instance from bind.
    */
   public final TextView callRecordingPlayerAllTimeTextView;

   /**
    * This field and callRecordingPlayerButtonNextForward have separate ids and separate lookups;
    * if both are missing, bind reports this one because it is looked up first.
    */
   public final ImageButton callRecordingPlayerButtonBackForward;

   public final ImageButton callRecordingPlayerButtonNextForward;

   public final ImageButton callRecordingPlayerButtonPlay;

   /**
    * The view under this id must be a CircularProgressIndicator or a subclass; any other class
    * makes bind fail with ClassCastException instead of the missing-view message.
    */
   public final CircularProgressIndicator callRecordingPlayerButtonPlayProgressBar;

   public final ConstraintLayout callRecordingPlayerButtonsContainer;

   public final ConstraintLayout callRecordingPlayerClientInfoContainer;

   public final TextView callRecordingPlayerClientNameTextView;

   public final TextView callRecordingPlayerClientNumberTextView;

   public final TextView callRecordingPlayerCurrentTimeTextView;

   /**
    * LinearLayoutCompat does not extend LinearLayout, so this container and
    * callRecordingPlayerSeekbarDefaultViewContainer each need their own class in the layout;
    * swapping them makes the casts in bind fail.
    */
   public final LinearLayoutCompat callRecordingPlayerDateContainer;

   public final TextView callRecordingPlayerDateTextView;

   /**
    * ImageButton extends ImageView, so a plain ImageView under this id fails the cast in bind,
    * although the reverse works for callRecordingPlayerUnreadDot.
    */
   public final ImageButton callRecordingPlayerDeleteVoicemailButton;

   public final ConstraintLayout callRecordingPlayerMainContainer;

   /**
    * Declared as plain View, so any View subclass under this id passes bind; only its absence
    * makes bind fail.
    */
   public final View callRecordingPlayerMainContainerShadow;

   public final CardView callRecordingPlayerOutline;

   /**
    * Not looked up by id: bind assigns the root view itself here, so this is the same object that
    * getRoot returns.
    */
   public final ConstraintLayout callRecordingPlayerParentContainer;

   public final View callRecordingPlayerSeekbarDefaultView;

   public final LinearLayout callRecordingPlayerSeekbarDefaultViewContainer;

   public final ImageButton callRecordingPlayerShareVoicemailButton;

   public final ConstraintLayout callRecordingPlayerTimeAndSeekbarContainer;

   /**
    * This is one of three distinct time text views, alongside callRecordingPlayerAllTimeTextView
    * and callRecordingPlayerCurrentTimeTextView, and each has its own id in the layout.
    */
   public final TextView callRecordingPlayerTimeTextView;

   /**
    * Typed as ImageView, so an ImageButton or other ImageView subclass under this id also passes
    * bind.
    */
   public final ImageView callRecordingPlayerUnreadDot;

   public final ConstraintLayout callRecordingPlayerVttContainer;

   public final TextView callRecordingPlayerVttTextView;

   public final ConstraintLayout callRecordingPlayerVttTizerContainer;

   public final LottieAnimationView callRecordingPlayerVttTizerFlame;

   public final ImageButton callRecordingPlayerVttTizerImageButton;

   /**
    * WaveformSeekBar comes from the com.masoudss.lib library; the layout's view under this id must
    * be that class or a subclass, or bind throws ClassCastException.
    */
   public final WaveformSeekBar callRecordingPlayerWaveformSeekBar;

   /**
    * The resource id is cv_audio_override while the field is cvAudioOverride; messages thrown by
    * bind show the id form.
    */
   public final ComposeView cvAudioOverride;

   /**
    * This is a second LottieAnimationView besides callRecordingPlayerVttTizerFlame; the two are
    * found by their own ids, and this one, under play_animation, is the last lookup in bind.
    */
   public final LottieAnimationView playAnimation;

   /**
    * Private, so bind is the only way to build an instance. Eight ConstraintLayout and seven
    * TextView parameters share types, so an argument placed in the wrong position still compiles
    * but binds the wrong view; the order must match the call in bind exactly.
    */
   private CompCallRecordingPlayerBinding(ConstraintLayout rootView, TextView callRecordingPlayerAllTimeTextView,
         ImageButton callRecordingPlayerButtonBackForward, ImageButton callRecordingPlayerButtonNextForward,
         ImageButton callRecordingPlayerButtonPlay,
         CircularProgressIndicator callRecordingPlayerButtonPlayProgressBar,
         ConstraintLayout callRecordingPlayerButtonsContainer,
         ConstraintLayout callRecordingPlayerClientInfoContainer, TextView callRecordingPlayerClientNameTextView,
         TextView callRecordingPlayerClientNumberTextView, TextView callRecordingPlayerCurrentTimeTextView,
         LinearLayoutCompat callRecordingPlayerDateContainer, TextView callRecordingPlayerDateTextView,
         ImageButton callRecordingPlayerDeleteVoicemailButton, ConstraintLayout callRecordingPlayerMainContainer,
         View callRecordingPlayerMainContainerShadow, CardView callRecordingPlayerOutline,
         ConstraintLayout callRecordingPlayerParentContainer, View callRecordingPlayerSeekbarDefaultView,
         LinearLayout callRecordingPlayerSeekbarDefaultViewContainer,
         ImageButton callRecordingPlayerShareVoicemailButton,
         ConstraintLayout callRecordingPlayerTimeAndSeekbarContainer, TextView callRecordingPlayerTimeTextView,
         ImageView callRecordingPlayerUnreadDot, ConstraintLayout callRecordingPlayerVttContainer,
         TextView callRecordingPlayerVttTextView, ConstraintLayout callRecordingPlayerVttTizerContainer,
         LottieAnimationView callRecordingPlayerVttTizerFlame, ImageButton callRecordingPlayerVttTizerImageButton,
         WaveformSeekBar callRecordingPlayerWaveformSeekBar, ComposeView cvAudioOverride,
         LottieAnimationView playAnimation) {
      // Only stores references: nothing is checked or changed here, so all validation happens in
      // bind before this runs.
      this.rootView = rootView;
      this.callRecordingPlayerAllTimeTextView = callRecordingPlayerAllTimeTextView;
      this.callRecordingPlayerButtonBackForward = callRecordingPlayerButtonBackForward;
      this.callRecordingPlayerButtonNextForward = callRecordingPlayerButtonNextForward;
      this.callRecordingPlayerButtonPlay = callRecordingPlayerButtonPlay;
      this.callRecordingPlayerButtonPlayProgressBar = callRecordingPlayerButtonPlayProgressBar;
      this.callRecordingPlayerButtonsContainer = callRecordingPlayerButtonsContainer;
      this.callRecordingPlayerClientInfoContainer = callRecordingPlayerClientInfoContainer;
      this.callRecordingPlayerClientNameTextView = callRecordingPlayerClientNameTextView;
      this.callRecordingPlayerClientNumberTextView = callRecordingPlayerClientNumberTextView;
      this.callRecordingPlayerCurrentTimeTextView = callRecordingPlayerCurrentTimeTextView;
      this.callRecordingPlayerDateContainer = callRecordingPlayerDateContainer;
      this.callRecordingPlayerDateTextView = callRecordingPlayerDateTextView;
      this.callRecordingPlayerDeleteVoicemailButton = callRecordingPlayerDeleteVoicemailButton;
      this.callRecordingPlayerMainContainer = callRecordingPlayerMainContainer;
      this.callRecordingPlayerMainContainerShadow = callRecordingPlayerMainContainerShadow;
      this.callRecordingPlayerOutline = callRecordingPlayerOutline;
      this.callRecordingPlayerParentContainer = callRecordingPlayerParentContainer;
      this.callRecordingPlayerSeekbarDefaultView = callRecordingPlayerSeekbarDefaultView;
      this.callRecordingPlayerSeekbarDefaultViewContainer = callRecordingPlayerSeekbarDefaultViewContainer;
      this.callRecordingPlayerShareVoicemailButton = callRecordingPlayerShareVoicemailButton;
      this.callRecordingPlayerTimeAndSeekbarContainer = callRecordingPlayerTimeAndSeekbarContainer;
      this.callRecordingPlayerTimeTextView = callRecordingPlayerTimeTextView;
      this.callRecordingPlayerUnreadDot = callRecordingPlayerUnreadDot;
      this.callRecordingPlayerVttContainer = callRecordingPlayerVttContainer;
      this.callRecordingPlayerVttTextView = callRecordingPlayerVttTextView;
      this.callRecordingPlayerVttTizerContainer = callRecordingPlayerVttTizerContainer;
      this.callRecordingPlayerVttTizerFlame = callRecordingPlayerVttTizerFlame;
      this.callRecordingPlayerVttTizerImageButton = callRecordingPlayerVttTizerImageButton;
      this.callRecordingPlayerWaveformSeekBar = callRecordingPlayerWaveformSeekBar;
      this.cvAudioOverride = cvAudioOverride;
      this.playAnimation = playAnimation;
   }

   /**
    * Passes no parent, so the inflated root gets no layout params from a container and stays
    * detached; the caller must add getRoot() to a hierarchy itself.
    */
   public static CompCallRecordingPlayerBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static CompCallRecordingPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
         boolean attachToParent) {
      // attachToRoot is always false here. The inflater still uses parent, when it is non-null, to
      // build layout params for the root, and it returns the layout root itself rather than the
      // parent, which is what bind needs.
      View root = inflater.inflate(R.layout.comp_call_recording_player, parent, false);
      // Attaching happens by hand after inflation; calling with attachToParent true and a null
      // parent throws NullPointerException at addView.
      if (attachToParent) {
         parent.addView(root);
      }

      // addView runs before bind, so if bind throws for a missing view, the root has already been
      // added to parent.
      return bind(root);
   }

   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   /**
    * Works on a view inflated anywhere, but that view must be a ConstraintLayout holding every
    * required id. Null lookups are reported by name through the exception below, while a child of
    * the wrong class surfaces as ClassCastException.
    */
   public static CompCallRecordingPlayerBinding bind(View rootView) {
      // id starts at the first lookup's resource so that a failure at that very first step is
      // reported correctly; later steps overwrite it just before each lookup.
      int id = R.id.callRecordingPlayerAllTimeTextView;
      // Each required child is looked up in turn; the first missing one is reported below.
      missingId: {
         // findChildViewById returns a generic type; assigning it to a typed local inserts a cast,
         // so a view of the wrong class throws ClassCastException here and never reaches the
         // missing-view message.
         TextView callRecordingPlayerAllTimeTextView = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerAllTimeTextView);
         if (callRecordingPlayerAllTimeTextView == null) {
            // Every break leaves the labeled block and lands at the message code after it. The
            // only other way out is the return at the innermost level, so reaching that code
            // always means some lookup returned null.
            break missingId;
         } else {
            // Each step has the same shape: set id, look up, break on null. For example, if only
            // callRecordingPlayerButtonBackForward is absent, id equals this resource when the
            // break happens, so the message names it and not the text view found before it.
            id = R.id.callRecordingPlayerButtonBackForward;
            ImageButton callRecordingPlayerButtonBackForward = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerButtonBackForward);
            if (callRecordingPlayerButtonBackForward == null) {
               break missingId;
            } else {
               id = R.id.callRecordingPlayerButtonNextForward;
               ImageButton callRecordingPlayerButtonNextForward = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerButtonNextForward);
               if (callRecordingPlayerButtonNextForward == null) {
                  break missingId;
               } else {
                  id = R.id.callRecordingPlayerButtonPlay;
                  ImageButton callRecordingPlayerButtonPlay = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerButtonPlay);
                  if (callRecordingPlayerButtonPlay == null) {
                     break missingId;
                  } else {
                     id = R.id.callRecordingPlayerButtonPlayProgressBar;
                     // CircularProgressIndicator extends ProgressBar, so a plain ProgressBar under
                     // this id would fail the cast.
                     CircularProgressIndicator callRecordingPlayerButtonPlayProgressBar = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerButtonPlayProgressBar);
                     if (callRecordingPlayerButtonPlayProgressBar == null) {
                        break missingId;
                     } else {
                        // When several views are missing, only the first in this sequence is
                        // reported; once it is added, the next missing one shows up on the
                        // following run.
                        id = R.id.callRecordingPlayerButtonsContainer;
                        ConstraintLayout callRecordingPlayerButtonsContainer = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerButtonsContainer);
                        if (callRecordingPlayerButtonsContainer == null) {
                           break missingId;
                        } else {
                           id = R.id.callRecordingPlayerClientInfoContainer;
                           ConstraintLayout callRecordingPlayerClientInfoContainer = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerClientInfoContainer);
                           if (callRecordingPlayerClientInfoContainer == null) {
                              break missingId;
                           } else {
                              id = R.id.callRecordingPlayerClientNameTextView;
                              TextView callRecordingPlayerClientNameTextView = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerClientNameTextView);
                              if (callRecordingPlayerClientNameTextView == null) {
                                 break missingId;
                              } else {
                                 id = R.id.callRecordingPlayerClientNumberTextView;
                                 TextView callRecordingPlayerClientNumberTextView = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerClientNumberTextView);
                                 if (callRecordingPlayerClientNumberTextView == null) {
                                    break missingId;
                                 } else {
                                    id = R.id.callRecordingPlayerCurrentTimeTextView;
                                    TextView callRecordingPlayerCurrentTimeTextView = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerCurrentTimeTextView);
                                    if (callRecordingPlayerCurrentTimeTextView == null) {
                                       break missingId;
                                    } else {
                                       id = R.id.callRecordingPlayerDateContainer;
                                       // This must be a LinearLayoutCompat; a LinearLayout here
                                       // throws ClassCastException because neither class extends
                                       // the other.
                                       LinearLayoutCompat callRecordingPlayerDateContainer = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerDateContainer);
                                       if (callRecordingPlayerDateContainer == null) {
                                          break missingId;
                                       } else {
                                          id = R.id.callRecordingPlayerDateTextView;
                                          TextView callRecordingPlayerDateTextView = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerDateTextView);
                                          if (callRecordingPlayerDateTextView == null) {
                                             break missingId;
                                          } else {
                                             id = R.id.callRecordingPlayerDeleteVoicemailButton;
                                             ImageButton callRecordingPlayerDeleteVoicemailButton = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerDeleteVoicemailButton);
                                             if (callRecordingPlayerDeleteVoicemailButton == null) {
                                                break missingId;
                                             } else {
                                                id = R.id.callRecordingPlayerMainContainer;
                                                ConstraintLayout callRecordingPlayerMainContainer = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerMainContainer);
                                                if (callRecordingPlayerMainContainer == null) {
                                                   break missingId;
                                                } else {
                                                   id = R.id.callRecordingPlayerMainContainerShadow;
                                                   // This lookup can fail only by absence, since the
                                                   // local is typed as View.
                                                   View callRecordingPlayerMainContainerShadow = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerMainContainerShadow);
                                                   if (callRecordingPlayerMainContainerShadow == null) {
                                                      break missingId;
                                                   } else {
                                                      id = R.id.callRecordingPlayerOutline;
                                                      // CardView subclasses, such as Material card views,
                                                      // also satisfy this typed local.
                                                      CardView callRecordingPlayerOutline = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerOutline);
                                                      if (callRecordingPlayerOutline == null) {
                                                         break missingId;
                                                      } else {
                                                         // The parent container is the root itself, so there
                                                         // is no lookup or null check here and id is left
                                                         // unchanged. If rootView is not a ConstraintLayout,
                                                         // this cast throws ClassCastException.
                                                         ConstraintLayout callRecordingPlayerParentContainer = (ConstraintLayout) rootView;
                                                         // id moves on only now, after the root cast, and
                                                         // names the next looked-up child.
                                                         id = R.id.callRecordingPlayerSeekbarDefaultView;
                                                         View callRecordingPlayerSeekbarDefaultView = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerSeekbarDefaultView);
                                                         if (callRecordingPlayerSeekbarDefaultView == null) {
                                                            break missingId;
                                                         } else {
                                                            id = R.id.callRecordingPlayerSeekbarDefaultViewContainer;
                                                            // This is a plain LinearLayout, unlike the
                                                            // LinearLayoutCompat date container above.
                                                            LinearLayout callRecordingPlayerSeekbarDefaultViewContainer = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerSeekbarDefaultViewContainer);
                                                            if (callRecordingPlayerSeekbarDefaultViewContainer == null) {
                                                               break missingId;
                                                            } else {
                                                               id = R.id.callRecordingPlayerShareVoicemailButton;
                                                               ImageButton callRecordingPlayerShareVoicemailButton = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerShareVoicemailButton);
                                                               if (callRecordingPlayerShareVoicemailButton == null) {
                                                                  break missingId;
                                                               } else {
                                                                  id = R.id.callRecordingPlayerTimeAndSeekbarContainer;
                                                                  ConstraintLayout callRecordingPlayerTimeAndSeekbarContainer = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerTimeAndSeekbarContainer);
                                                                  if (callRecordingPlayerTimeAndSeekbarContainer == null) {
                                                                     break missingId;
                                                                  } else {
                                                                     id = R.id.callRecordingPlayerTimeTextView;
                                                                     TextView callRecordingPlayerTimeTextView = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerTimeTextView);
                                                                     if (callRecordingPlayerTimeTextView == null) {
                                                                        break missingId;
                                                                     } else {
                                                                        id = R.id.callRecordingPlayerUnreadDot;
                                                                        ImageView callRecordingPlayerUnreadDot = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerUnreadDot);
                                                                        if (callRecordingPlayerUnreadDot == null) {
                                                                           break missingId;
                                                                        } else {
                                                                           id = R.id.callRecordingPlayerVttContainer;
                                                                           ConstraintLayout callRecordingPlayerVttContainer = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerVttContainer);
                                                                           if (callRecordingPlayerVttContainer == null) {
                                                                              break missingId;
                                                                           } else {
                                                                              id = R.id.callRecordingPlayerVttTextView;
                                                                              TextView callRecordingPlayerVttTextView = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerVttTextView);
                                                                              if (callRecordingPlayerVttTextView == null) {
                                                                                 break missingId;
                                                                              } else {
                                                                                 id = R.id.callRecordingPlayerVttTizerContainer;
                                                                                 ConstraintLayout callRecordingPlayerVttTizerContainer = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerVttTizerContainer);
                                                                                 if (callRecordingPlayerVttTizerContainer == null) {
                                                                                    break missingId;
                                                                                 } else {
                                                                                    id = R.id.callRecordingPlayerVttTizerFlame;
                                                                                    LottieAnimationView callRecordingPlayerVttTizerFlame = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerVttTizerFlame);
                                                                                    if (callRecordingPlayerVttTizerFlame == null) {
                                                                                       break missingId;
                                                                                    } else {
                                                                                       id = R.id.callRecordingPlayerVttTizerImageButton;
                                                                                       ImageButton callRecordingPlayerVttTizerImageButton = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerVttTizerImageButton);
                                                                                       if (callRecordingPlayerVttTizerImageButton == null) {
                                                                                          break missingId;
                                                                                       } else {
                                                                                          id = R.id.callRecordingPlayerWaveformSeekBar;
                                                                                          WaveformSeekBar callRecordingPlayerWaveformSeekBar = ViewBindings.findChildViewById(rootView, R.id.callRecordingPlayerWaveformSeekBar);
                                                                                          if (callRecordingPlayerWaveformSeekBar == null) {
                                                                                             break missingId;
                                                                                          } else {
                                                                                             // The failure message for this step ends with
                                                                                             // cv_audio_override, the id's own spelling.
                                                                                             id = R.id.cv_audio_override;
                                                                                             ComposeView cvAudioOverride = ViewBindings.findChildViewById(rootView, R.id.cv_audio_override);
                                                                                             if (cvAudioOverride == null) {
                                                                                                break missingId;
                                                                                             } else {
                                                                                                id = R.id.play_animation;
                                                                                                // No instance exists until this final lookup also
                                                                                                // succeeds, so a failure at any step leaves nothing
                                                                                                // half-built to clean up.
                                                                                                LottieAnimationView playAnimation = ViewBindings.findChildViewById(rootView, R.id.play_animation);
                                                                                                if (playAnimation == null) {
                                                                                                   break missingId;
                                                                                                } else {
                                                                                                   // rootView is cast again for the root slot and
                                                                                                   // callRecordingPlayerParentContainer holds the same
                                                                                                   // object, so two constructor slots receive one view;
                                                                                                   // every argument position must line up with the
                                                                                                   // constructor's parameter list.
                                                                                                   return new CompCallRecordingPlayerBinding((ConstraintLayout) rootView, callRecordingPlayerAllTimeTextView, callRecordingPlayerButtonBackForward, callRecordingPlayerButtonNextForward, callRecordingPlayerButtonPlay, callRecordingPlayerButtonPlayProgressBar, callRecordingPlayerButtonsContainer, callRecordingPlayerClientInfoContainer, callRecordingPlayerClientNameTextView, callRecordingPlayerClientNumberTextView, callRecordingPlayerCurrentTimeTextView, callRecordingPlayerDateContainer, callRecordingPlayerDateTextView, callRecordingPlayerDeleteVoicemailButton, callRecordingPlayerMainContainer, callRecordingPlayerMainContainerShadow, callRecordingPlayerOutline, callRecordingPlayerParentContainer, callRecordingPlayerSeekbarDefaultView, callRecordingPlayerSeekbarDefaultViewContainer, callRecordingPlayerShareVoicemailButton, callRecordingPlayerTimeAndSeekbarContainer, callRecordingPlayerTimeTextView, callRecordingPlayerUnreadDot, callRecordingPlayerVttContainer, callRecordingPlayerVttTextView, callRecordingPlayerVttTizerContainer, callRecordingPlayerVttTizerFlame, callRecordingPlayerVttTizerImageButton, callRecordingPlayerWaveformSeekBar, cvAudioOverride, playAnimation);
                                                                                                }
                                                                                             }
                                                                                          }
                                                                                       }
                                                                                    }
                                                                                 }
                                                                              }
                                                                           }
                                                                        }
                                                                     }
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // getResourceName turns the tracked id into its package:type/entry name; for example, a
      // missing play_animation view yields a message ending in id/play_animation.
      String missingId = rootView.getResources().getResourceName(id);
      // A missing view is signalled with NullPointerException carrying that name rather than a
      // null return, so callers can never receive a partly bound instance.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
