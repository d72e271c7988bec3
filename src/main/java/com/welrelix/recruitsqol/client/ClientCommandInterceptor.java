/*
 * Catches four argument-less /recruitsqol chat commands on the client and turns them into a packet
 * carrying the currently selected group's UUID. Any other /recruitsqol input passes through to the
 * server command tree unchanged.
 */
package com.welrelix.recruitsqol.client;

import com.welrelix.recruitsqol.RecruitsQoLMod;
import com.welrelix.recruitsqol.network.SelectedGroupAction;
import com.welrelix.recruitsqol.network.SelectedGroupActionPacket;
import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClientCommandInterceptor {
   @SubscribeEvent
   public void onClientChat(ClientChatEvent event) {
      String raw = event.getMessage().trim();
      // The prefix check is case-sensitive and needs the trailing space, while the comparisons
      // below ignore case.
      if (!raw.startsWith("/recruitsqol ")) {
         return;
      }

      String normalized = raw.toLowerCase(Locale.ROOT);
      SelectedGroupAction action = null;
      // Only exact forms with no group name are caught, so "/recruitsqol train Archers" still
      // reaches the server command.
      if (normalized.equals("/recruitsqol train")) {
         action = SelectedGroupAction.TRAIN;
      } else if (normalized.equals("/recruitsqol mount")) {
         action = SelectedGroupAction.MOUNT;
      } else if (normalized.equals("/recruitsqol crouch")) {
         action = SelectedGroupAction.CROUCH;
      } else if (normalized.equals("/recruitsqol uncrouch")) {
         action = SelectedGroupAction.UNCROUCH;
      }

      if (action == null) {
         return;
      }

      // The message is cancelled before the player and group checks, so it is consumed even when
      // no packet is sent.
      event.setCanceled(true);
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91074_ == null) {
         return;
      }

      RecruitsGroup selectedGroup = ClientManager.getSelectedGroup();
      if (selectedGroup == null) {
         minecraft.f_91074_.m_5661_(Component.m_237113_("No Recruits group is currently selected."), false);
         return;
      }

      RecruitsQoLMod.CHANNEL.sendToServer(new SelectedGroupActionPacket(action, selectedGroup.getUUID()));
   }
}
