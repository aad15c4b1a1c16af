<%@ tag body-content="empty" %>
