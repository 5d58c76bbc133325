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
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.masoudss.lib.WaveformSeekBar;

/**
 * Holds direct references to the views of one inflated call recording player layout, so callers
 * reach children without repeating lookups. Instances come only from bind, which returns one only
 * after every child is found, so every field is non-null.
 */
public final class CompCallRecordingPlayerBinding implements ViewBinding {
   /**
    * The same object as callRecordingPlayerParentContainer, because bind uses the root itself for
    * both.
    */
   private final ConstraintLayout rootView;

   public final TextView callRecordingPlayerAllTimeTextView;

   public final ImageButton callRecordingPlayerButtonBackForward;

   public final ImageButton callRecordingPlayerButtonNextForward;

   public final ImageButton callRecordingPlayerButtonPlay;

   public final CircularProgressIndicator callRecordingPlayerButtonPlayProgressBar;

   public final ConstraintLayout callRecordingPlayerButtonsContainer;

   public final ConstraintLayout callRecordingPlayerClientInfoContainer;

   public final TextView callRecordingPlayerClientNameTextView;

   public final TextView callRecordingPlayerClientNumberTextView;

   public final TextView callRecordingPlayerCurrentTimeTextView;

   public final LinearLayoutCompat callRecordingPlayerDateContainer;

   public final TextView callRecordingPlayerDateTextView;

   public final ImageButton callRecordingPlayerDeleteVoicemailButton;

   public final ConstraintLayout callRecordingPlayerMainContainer;

   public final View callRecordingPlayerMainContainerShadow;

   public final CardView callRecordingPlayerOutline;

   public final ConstraintLayout callRecordingPlayerParentContainer;

   public final View callRecordingPlayerSeekbarDefaultView;

   public final LinearLayout callRecordingPlayerSeekbarDefaultViewContainer;

   public final ImageButton callRecordingPlayerShareVoicemailButton;

   public final ConstraintLayout callRecordingPlayerTimeAndSeekbarContainer;

   public final TextView callRecordingPlayerTimeTextView;

   public final ImageView callRecordingPlayerUnreadDot;

   public final ConstraintLayout callRecordingPlayerVttContainer;

   public final TextView callRecordingPlayerVttTextView;

   public final ConstraintLayout callRecordingPlayerVttTizerContainer;

   public final LottieAnimationView callRecordingPlayerVttTizerFlame;

   public final ImageButton callRecordingPlayerVttTizerImageButton;

   public final WaveformSeekBar callRecordingPlayerWaveformSeekBar;

   public final ComposeView cvAudioOverride;

   public final LottieAnimationView playAnimation;

   /**
    * Private, so the only way to get an instance is bind, directly or through inflate, and bind
    * checks every child before construction. Many neighbouring parameters share a type (TextView,
    * ImageButton, ConstraintLayout). Reordering them still compiles but silently routes views into
    * the wrong fields, so the single call in bind must change in step.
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
    * Inflates with no parent. The root's layout_ attributes then have no parent to build layout
    * params from, so a caller that adds the view later gets default params.
    */
   public static CompCallRecordingPlayerBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * The parent is passed even when not attaching, so LayoutInflater can build layout params from
    * the root's layout_ attributes. When attachToParent is true, parent must be non-null or
    * addView throws NullPointerException.
    */
   public static CompCallRecordingPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent,
         boolean attachToParent) {
      // Always false here, so the call returns the inflated root itself. With true, LayoutInflater
      // would return parent, and bind would then search the wrong view.
      View root = inflater.inflate(2131558459, parent, false);
      if (attachToParent) {
         // Attaching by hand after inflation has the same effect as inflating attached, while
         // keeping a handle on the root rather than the parent.
         parent.addView(root);
      }

      // A missing child makes bind throw, so inflate never returns a partly filled binding.
      return bind(root);
   }

   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   /**
    * Resolves every required child under rootView. A child found with a different view class fails
    * at its cast with ClassCastException, not with the missing-view error below.
    */
   public static CompCallRecordingPlayerBinding bind(View rootView) {
      // id always holds the child currently being looked up, so when a lookup breaks out, the
      // throw names that child. It starts at the first lookup's value so that a missing first
      // child is reported correctly.
      int id = 2131362047;
      // Each required child is looked up in turn; the first missing one is reported below.
      missingId: {
         TextView callRecordingPlayerAllTimeTextView = ViewBindings.findChildViewById(rootView, 2131362047);
         if (callRecordingPlayerAllTimeTextView == null) {
            break missingId;
         } else {
            id = 2131362048;
            ImageButton callRecordingPlayerButtonBackForward = ViewBindings.findChildViewById(rootView, 2131362048);
            if (callRecordingPlayerButtonBackForward == null) {
               break missingId;
            } else {
               id = 2131362049;
               ImageButton callRecordingPlayerButtonNextForward = ViewBindings.findChildViewById(rootView, 2131362049);
               if (callRecordingPlayerButtonNextForward == null) {
                  break missingId;
               } else {
                  id = 2131362050;
                  ImageButton callRecordingPlayerButtonPlay = ViewBindings.findChildViewById(rootView, 2131362050);
                  if (callRecordingPlayerButtonPlay == null) {
                     break missingId;
                  } else {
                     id = 2131362051;
                     CircularProgressIndicator callRecordingPlayerButtonPlayProgressBar = ViewBindings.findChildViewById(rootView, 2131362051);
                     if (callRecordingPlayerButtonPlayProgressBar == null) {
                        break missingId;
                     } else {
                        id = 2131362052;
                        ConstraintLayout callRecordingPlayerButtonsContainer = ViewBindings.findChildViewById(rootView, 2131362052);
                        if (callRecordingPlayerButtonsContainer == null) {
                           break missingId;
                        } else {
                           id = 2131362053;
                           ConstraintLayout callRecordingPlayerClientInfoContainer = ViewBindings.findChildViewById(rootView, 2131362053);
                           if (callRecordingPlayerClientInfoContainer == null) {
                              break missingId;
                           } else {
                              id = 2131362054;
                              TextView callRecordingPlayerClientNameTextView = ViewBindings.findChildViewById(rootView, 2131362054);
                              if (callRecordingPlayerClientNameTextView == null) {
                                 break missingId;
                              } else {
                                 id = 2131362055;
                                 TextView callRecordingPlayerClientNumberTextView = ViewBindings.findChildViewById(rootView, 2131362055);
                                 if (callRecordingPlayerClientNumberTextView == null) {
                                    break missingId;
                                 } else {
                                    id = 2131362056;
                                    TextView callRecordingPlayerCurrentTimeTextView = ViewBindings.findChildViewById(rootView, 2131362056);
                                    if (callRecordingPlayerCurrentTimeTextView == null) {
                                       break missingId;
                                    } else {
                                       id = 2131362057;
                                       LinearLayoutCompat callRecordingPlayerDateContainer = ViewBindings.findChildViewById(rootView, 2131362057);
                                       if (callRecordingPlayerDateContainer == null) {
                                          break missingId;
                                       } else {
                                          id = 2131362058;
                                          TextView callRecordingPlayerDateTextView = ViewBindings.findChildViewById(rootView, 2131362058);
                                          if (callRecordingPlayerDateTextView == null) {
                                             break missingId;
                                          } else {
                                             id = 2131362059;
                                             ImageButton callRecordingPlayerDeleteVoicemailButton = ViewBindings.findChildViewById(rootView, 2131362059);
                                             if (callRecordingPlayerDeleteVoicemailButton == null) {
                                                break missingId;
                                             } else {
                                                id = 2131362060;
                                                ConstraintLayout callRecordingPlayerMainContainer = ViewBindings.findChildViewById(rootView, 2131362060);
                                                if (callRecordingPlayerMainContainer == null) {
                                                   break missingId;
                                                } else {
                                                   id = 2131362061;
                                                   // Only View methods are needed, so there is no cast,
                                                   // and any view class with this id is accepted.
                                                   View callRecordingPlayerMainContainerShadow = ViewBindings.findChildViewById(rootView, 2131362061);
                                                   if (callRecordingPlayerMainContainerShadow == null) {
                                                      break missingId;
                                                   } else {
                                                      id = 2131362062;
                                                      CardView callRecordingPlayerOutline = ViewBindings.findChildViewById(rootView, 2131362062);
                                                      if (callRecordingPlayerOutline == null) {
                                                         break missingId;
                                                      } else {
                                                         // The parent container is the root itself, so it is
                                                         // not looked up and cannot be missing, and id is not
                                                         // advanced for it. If the root is not a
                                                         // ConstraintLayout, this cast throws
                                                         // ClassCastException even though the earlier
                                                         // children were found.
                                                         ConstraintLayout callRecordingPlayerParentContainer = (ConstraintLayout) rootView;
                                                         id = 2131362064;
                                                         View callRecordingPlayerSeekbarDefaultView = ViewBindings.findChildViewById(rootView, 2131362064);
                                                         if (callRecordingPlayerSeekbarDefaultView == null) {
                                                            break missingId;
                                                         } else {
                                                            id = 2131362065;
                                                            LinearLayout callRecordingPlayerSeekbarDefaultViewContainer = ViewBindings.findChildViewById(rootView, 2131362065);
                                                            if (callRecordingPlayerSeekbarDefaultViewContainer == null) {
                                                               break missingId;
                                                            } else {
                                                               id = 2131362066;
                                                               ImageButton callRecordingPlayerShareVoicemailButton = ViewBindings.findChildViewById(rootView, 2131362066);
                                                               if (callRecordingPlayerShareVoicemailButton == null) {
                                                                  break missingId;
                                                               } else {
                                                                  id = 2131362067;
                                                                  ConstraintLayout callRecordingPlayerTimeAndSeekbarContainer = ViewBindings.findChildViewById(rootView, 2131362067);
                                                                  if (callRecordingPlayerTimeAndSeekbarContainer == null) {
                                                                     break missingId;
                                                                  } else {
                                                                     id = 2131362068;
                                                                     TextView callRecordingPlayerTimeTextView = ViewBindings.findChildViewById(rootView, 2131362068);
                                                                     if (callRecordingPlayerTimeTextView == null) {
                                                                        break missingId;
                                                                     } else {
                                                                        id = 2131362069;
                                                                        ImageView callRecordingPlayerUnreadDot = ViewBindings.findChildViewById(rootView, 2131362069);
                                                                        if (callRecordingPlayerUnreadDot == null) {
                                                                           break missingId;
                                                                        } else {
                                                                           id = 2131362070;
                                                                           ConstraintLayout callRecordingPlayerVttContainer = ViewBindings.findChildViewById(rootView, 2131362070);
                                                                           if (callRecordingPlayerVttContainer == null) {
                                                                              break missingId;
                                                                           } else {
                                                                              id = 2131362071;
                                                                              TextView callRecordingPlayerVttTextView = ViewBindings.findChildViewById(rootView, 2131362071);
                                                                              if (callRecordingPlayerVttTextView == null) {
                                                                                 break missingId;
                                                                              } else {
                                                                                 id = 2131362072;
                                                                                 ConstraintLayout callRecordingPlayerVttTizerContainer = ViewBindings.findChildViewById(rootView, 2131362072);
                                                                                 if (callRecordingPlayerVttTizerContainer == null) {
                                                                                    break missingId;
                                                                                 } else {
                                                                                    id = 2131362073;
                                                                                    LottieAnimationView callRecordingPlayerVttTizerFlame = ViewBindings.findChildViewById(rootView, 2131362073);
                                                                                    if (callRecordingPlayerVttTizerFlame == null) {
                                                                                       break missingId;
                                                                                    } else {
                                                                                       id = 2131362074;
                                                                                       ImageButton callRecordingPlayerVttTizerImageButton = ViewBindings.findChildViewById(rootView, 2131362074);
                                                                                       if (callRecordingPlayerVttTizerImageButton == null) {
                                                                                          break missingId;
                                                                                       } else {
                                                                                          id = 2131362075;
                                                                                          WaveformSeekBar callRecordingPlayerWaveformSeekBar = ViewBindings.findChildViewById(rootView, 2131362075);
                                                                                          if (callRecordingPlayerWaveformSeekBar == null) {
                                                                                             break missingId;
                                                                                          } else {
                                                                                             id = 2131362206;
                                                                                             ComposeView cvAudioOverride = ViewBindings.findChildViewById(rootView, 2131362206);
                                                                                             if (cvAudioOverride == null) {
                                                                                                break missingId;
                                                                                             } else {
                                                                                                id = 2131362682;
                                                                                                LottieAnimationView playAnimation = ViewBindings.findChildViewById(rootView, 2131362682);
                                                                                                if (playAnimation == null) {
                                                                                                   break missingId;
                                                                                                } else {
                                                                                                   // Argument order must match the constructor's
                                                                                                   // parameter order exactly; a swap between arguments
                                                                                                   // of the same type compiles and misroutes views. The
                                                                                                   // root is cast again here, as the same object as the
                                                                                                   // parent container.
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

      // getResourceName turns the numeric id into its package:type/entry name for the message. An
      // id absent from the app's resources would raise Resources.NotFoundException instead.
      String missingId = rootView.getResources().getResourceName(id);
      // Throwing here, with the view's name, means a layout edit that drops or renames a required
      // view fails at bind time rather than as a null field later.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
